/*
 * Lists places near an origin with their distance and travel time, and opens DetailsPlacesActivity
 * for a tapped place. initView reads the places and origin from the intent and builds a
 * distance-matrix URL with PlaceAPI. When online, getListNearPlaces sends that URL through the
 * shared Volley queue. The response callback pairs each returned element with the place at the
 * same index, fills nearPlaces and refreshes the adapter, while llCenter stays visible for as long
 * as the request runs.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.NearPlaceAdapter;
import info.com.dev.hkmobile.chatonline.models.NearPlace;
import info.com.dev.hkmobile.chatonline.models.Place;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import info.com.dev.hkmobile.chatonline.utils.VolleySingleTon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Near places activity
 */

public class NearPlacesActivity extends AppCompatActivity implements View.OnClickListener {
    private NearPlaceAdapter adapter;
    private ListView lvNearPlaces;
    private Button btnBack;

    private Toolbar mToolBar;
    private LinearLayout llCenter;

    /**
     * Rows shown in the list. They are filled only from the matrix response, so the list stays
     * empty when offline or when no bundle was passed.
     */
    private ArrayList<NearPlace> nearPlaces;
    /**
     * Places received from the caller. Their order must match the order of elements in the
     * response, because both are read by the same index.
     */
    private ArrayList<Place> places;
    /**
     * Origin from the caller's "LOCATION" extra, passed to makeMatrixUrl unchanged.
     */
    private String origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_near_places_activity);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        llCenter = (LinearLayout) findViewById(R.id.ll_center);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView() {
        nearPlaces = new ArrayList<>();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("EXTRA_PLACES");
        // Without the "EXTRA_PLACES" bundle no request is made and the screen shows an empty list.
        if (bundle != null) {
            places = (ArrayList<Place>) bundle.getSerializable("PLACE");
            origin = bundle.getString("LOCATION");

            // Create the matrix url from the origin and the places
            PlaceAPI placeAPI = new PlaceAPI();
            String url = placeAPI.makeMatrixUrl(origin,places);
            DetectorNetwork detectorNetwork = new DetectorNetwork(this);
            // When offline no request is made, but the adapter, the list and the back button are
            // still set up below.
            if (!detectorNetwork.isOnline(this)) {
                Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
                llCenter.setVisibility(View.GONE);
            } else {
                try {
                    // The request is only queued here. Its response arrives later on the main
                    // thread, after this method has created the adapter below, so the callback can
                    // use it.
                    getListNearPlaces(url);
                } catch (Exception ex) {

                }
            }

        }

        adapter = new NearPlaceAdapter(NearPlacesActivity.this, nearPlaces);
        lvNearPlaces = (ListView) findViewById(R.id.lvNearPlaces);
        lvNearPlaces.setAdapter(adapter);

        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Go to the details near activity
        lvNearPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's NearPlace carries the place id copied from the matching Place, and
                // that id is the only value passed on, under "PlaceID".
                NearPlace nearPlace = adapter.getItem(position);
                String placeID = nearPlace.getPlaceID();
                Intent i = new Intent(NearPlacesActivity.this, DetailsPlacesActivity.class);
                i.putExtra("PlaceID", placeID);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                // Returning true marks the home click as handled. Other items go to the default
                // handling.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sends one GET request for url and parses the reply. Only row 0 of "rows" is read, and its
     * "elements" array holds one entry per place. For example, with three places the array has
     * three entries, three NearPlace rows are added, and element 1 is paired with places.get(1).
     */
    public void getListNearPlaces(final String url) {

        llCenter.setVisibility(View.VISIBLE);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strJson) {
                        // The progress area is hidden before parsing, so it also disappears when
                        // the reply is empty or cannot be parsed.
                        llCenter.setVisibility(View.GONE);
                        if (strJson == null) {
                            return;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(strJson);
                                String resultRows = jsonObject.getString("rows");
                                JSONArray jsonRows = new JSONArray(resultRows);
                                int rowsSize = jsonRows.length();
                                // An empty rows or elements array adds nothing and skips the
                                // adapter refresh.
                                if (rowsSize > 0) {
                                    String resultElement = jsonRows.getJSONObject(0).getString("elements");
                                    JSONArray jsonElements = new JSONArray(resultElement);
                                    int size = jsonElements.length();
                                    if(size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            JSONObject jsonElement = jsonElements.getJSONObject(i);
                                            // An element the service cannot route has no distance
                                            // or duration; its place is listed without them.
                                            JSONObject jsonDistance = jsonElement.optJSONObject("distance");
                                            JSONObject jsonDuration = jsonElement.optJSONObject("duration");
                                            NearPlace nearPlace = new NearPlace();
                                            // Only the readable "text" values of distance and
                                            // duration are kept. A missing object gives an empty
                                            // string.
                                            nearPlace.setDistance(jsonDistance != null ? jsonDistance.getString("text") : "");
                                            nearPlace.setTime(jsonDuration != null ? jsonDuration.getString("text") : "");
                                            nearPlace.setVicinity(places.get(i).getVicinity());
                                            nearPlace.setName(places.get(i).getName());
                                            nearPlace.setPlaceID(places.get(i).getPlaceID());
                                            nearPlaces.add(nearPlace);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e) {
                                // A JSONException stops parsing, and rows added before it stay in
                                // nearPlaces.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the list stays as it was and only the progress area
                // is hidden.
                llCenter.setVisibility(View.GONE);
            }
        });

        // The request runs through the queue returned by VolleySingleTon. Volley delivers both
        // listeners on the main thread, which is why they can update views directly.
        VolleySingleTon.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The layout's back button does the same as Home: it finishes the activity.
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }
}
