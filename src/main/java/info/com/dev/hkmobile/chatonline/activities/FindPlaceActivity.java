/*
 * Finds places of one chosen category near the device and opens the result list. onCreate runs
 * three checks in order: connectivity, the fine-location permission and a last known location. It
 * stops with a message at the first check that fails, and only when all pass does it build the
 * search URL and call findPlaces. findPlaces sends the request on the shared Volley queue and
 * parses the JSON answer into Place objects. It then either shows a "no places" status or hands
 * the places and the origin to NearPlacesActivity and closes.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.Place;
import info.com.dev.hkmobile.chatonline.models.TypeMap;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import info.com.dev.hkmobile.chatonline.utils.VolleySingleTon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches places of the "TYPE_MAP" type around the device's last known location and hands them
 * on to NearPlacesActivity.
 */
public class FindPlaceActivity extends AppCompatActivity {
    /**
     * Request code for the permission dialog opened in onCreate; the search itself starts only
     * when onCreate finds the permission already granted.
     */
    private static final int REQUEST_LOCATION = 0;
    /**
     * Radius given to PlaceAPI.makeNearbySearchUrl, together with the origin and the category
     * sign, for every search from this screen.
     */
    private static final int RADIUS = 5000;

    private Toolbar mToolbar;
    private LinearLayout llProgress;
    private TextView tvStatus;
    private TypeMap typeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_place);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        llProgress = (LinearLayout) findViewById(R.id.ll_progress);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The category arrives as a serialized TypeMap under "TYPE_MAP". Its name titles the
        // toolbar and its sign goes into the search URL.
        typeMap = (TypeMap) getIntent().getExtras().getSerializable("TYPE_MAP");
        getSupportActionBar().setTitle(typeMap.getName());
        // The progress row starts hidden and only findPlaces shows it, so each early return below
        // leaves just the toast or the status text.
        llProgress.setVisibility(View.GONE);

        DetectorNetwork detectorNetwork = new DetectorNetwork(this);
        // Each failed check returns at once, so no request is sent while offline, without the
        // permission or without a location fix.
        if (!detectorNetwork.isOnline(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission dialog is asynchronous. onCreate returns right after asking, so no
            // search happens in this pass even if the user grants the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            tvStatus.setText("Location permission is needed, please allow it and try again");
            return;
        }

        Location location = getLastLocation();
        if (location == null) {
            tvStatus.setText("Your location is not available");
            return;
        }

        // The origin is "lat,lng" joined by a comma: latitude 10.5 and longitude 106.25 give
        // "10.5,106.25". The same string is forwarded to NearPlacesActivity as "LOCATION".
        String origin = location.getLatitude() + "," + location.getLongitude();
        PlaceAPI placeAPI = new PlaceAPI();
        findPlaces(placeAPI.makeNearbySearchUrl(origin, RADIUS, typeMap.getSign()), origin);
    }

    /**
     * The first last known location among the enabled providers, or null. The permission is
     * checked by the caller.
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. The loop returns the first non-null fix
        // in that list's order, not the newest or the most accurate one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Sends a GET for url on the shared Volley queue and handles the answer in the two callbacks;
     * origin is only passed on to the next screen. Both callbacks hide llProgress first, so the
     * progress row does not stay up after either an answer or an error.
     */
    public void findPlaces(String url, final String origin) {
        llProgress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        llProgress.setVisibility(View.GONE);
                        // places starts empty, so a non-"OK" status, a missing "results" array or
                        // a parse failure all end in the "No places found" branch below.
                        ArrayList<Place> places = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("OK") && jsonObject.has("results")) {
                                JSONArray results = jsonObject.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    // Every result needs "name", "vicinity" and "place_id";
                                    // getString throws JSONException when one is missing. That
                                    // exception ends the loop and keeps only the places read
                                    // before it. For example, with three results where the second
                                    // lacks "vicinity", only the first is kept.
                                    JSONObject result = results.getJSONObject(i);
                                    Place place = new Place();
                                    place.setName(result.getString("name"));
                                    place.setVicinity(result.getString("vicinity"));
                                    place.setPlaceID(result.getString("place_id"));
                                    places.add(place);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (places.size() == 0) {
                            tvStatus.setText("No places found near you");
                            return;
                        }

                        // The list goes under "PLACE" and the origin under "LOCATION" inside a
                        // Bundle, which is itself nested under "EXTRA_PLACES". The reader has to
                        // unwrap that bundle first.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PLACE", places);
                        bundle.putString("LOCATION", origin);
                        Intent intent = new Intent(FindPlaceActivity.this, NearPlacesActivity.class);
                        intent.putExtra("EXTRA_PLACES", bundle);
                        startActivity(intent);
                        // Finishing here takes the search screen off the back stack, so pressing
                        // back on the result list skips it.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                llProgress.setVisibility(View.GONE);
                // Every Volley failure shows the same network message; the error's cause is not
                // shown.
                tvStatus.setText(getResources().getString(R.string.network_occured));
            }
        });

        VolleySingleTon.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
