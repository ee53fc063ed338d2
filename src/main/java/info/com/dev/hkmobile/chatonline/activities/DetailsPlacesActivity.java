/*
 * Fetches details for one place, named by the PlaceID extra, and fills a details screen with them.
 * onCreate builds the request URL through PlaceAPI, checks connectivity with DetectorNetwork and
 * only then calls getDetailVolley, which queues a GET on the shared Volley queue and shows a
 * progress bar until a reply or error arrives. The reply handler reads the result object into a
 * DetailPlace, shows each field or hides its row when it is absent, and collects reviews into the
 * comments list. Finding reviews sets flagComment and rebuilds the menu, which makes the comments
 * item visible; choosing it passes the list to CommentsActivity.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.Comment;
import info.com.dev.hkmobile.chatonline.models.DetailPlace;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import info.com.dev.hkmobile.chatonline.utils.VolleySingleTon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsPlacesActivity extends AppCompatActivity {
    private TextView tvMap;
    private TextView tvAddress;
    private TextView tvPhoneNumber;
    private TextView tvName;
    private TextView tvOpenHours;
    private TextView tvWebsite;
    private LinearLayout linearPhoneNumber;
    private LinearLayout linearWebsite;
    private LinearLayout linearMap;
    private LinearLayout llProgressBar;
    private LinearLayout linearStatus;
    private LinearLayout linearDetails;
    private TextView tvWeekDay;

    private TextView tvRating;
    private ImageView imgName;
    private ImageView imgAddress;
    private RatingBar ratingBar;
    private Toolbar mToolbar;
    private MenuItem itemComment;
    /**
     * Reviews from the reply, in reply order; created in initView and sent whole to
     * CommentsActivity when the menu item is chosen.
     */
    private ArrayList<Comment> comments;
    /**
     * Starts false, so the comments item is hidden when the menu is first built; it is set true
     * only once a reply contains reviews.
     */
    private boolean flagComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_places_activity);
        initView();
        // With no PlaceID nothing is requested and the screen keeps its layout contents.
        String placeID = getIntent().getStringExtra("PlaceID");
        if (placeID != null) {
            PlaceAPI placeAPI = new PlaceAPI();
            String detailUrl = placeAPI.makeDetailPlaceUrl(placeID);
            final DetectorNetwork detectorNetwork = new DetectorNetwork(this);
            // When offline, a toast is shown and no request is made, so this code never makes the
            // progress bar visible in that case.
            if (!detectorNetwork.isOnline(this)) {
                Toast.makeText(this, getResources().getString(R.string.network_occured), Toast.LENGTH_LONG).show();
            } else {
                getDetailVolley(detailUrl);
            }
        }

    }

    /**
     * Must run after setContentView because it looks views up in that layout; it also creates the
     * comments list that the reply handler appends to.
     */
    public void initView() {
        comments = new ArrayList<>();
        llProgressBar = (LinearLayout) findViewById(R.id.ll_progress_bar);
        tvMap = (TextView) findViewById(R.id.tvMap);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        tvName = (TextView) findViewById(R.id.tvName);
        tvWebsite = (TextView) findViewById(R.id.tvWebsite);
        linearPhoneNumber = (LinearLayout) findViewById(R.id.linear_numberphone);
        linearDetails = (LinearLayout) findViewById(R.id.linnear_details);

        linearWebsite = (LinearLayout) findViewById(R.id.linear_website);

        linearMap = (LinearLayout) findViewById(R.id.linear_map);
        linearStatus = (LinearLayout) findViewById(R.id.linner_status);

        tvOpenHours = (TextView) findViewById(R.id.tvStatusOpen);

        tvRating = (TextView) findViewById(R.id.tvRating);

        tvWeekDay = (TextView) findViewById(R.id.tvWeekDay);
        ratingBar = (RatingBar) findViewById(R.id.rating_star);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        imgName = (ImageView) findViewById(R.id.img_name);
        imgAddress = (ImageView) findViewById(R.id.img_address);
        imgName.setColorFilter(ContextCompat.getColor(this, android.R.color.black));
        imgAddress.setColorFilter(ContextCompat.getColor(this, android.R.color.black));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reviews, menu);
        itemComment = menu.findItem(R.id.action_comments);
        // This runs again after invalidateOptionsMenu, which is how the item's visibility follows
        // flagComment when it is set later in the reply handler.
        if (flagComment) {
            itemComment.setVisible(true);
        } else {
            itemComment.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_comments: {
                // The list is sent as filled so far; an empty reviews array sends an empty list.
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_COMMENTS", comments);
                Intent intent = new Intent(this, CommentsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * demand is the full request URL. Volley delivers both callbacks on the main thread, so they
     * can touch views directly, and each hides the progress bar shown here.
     */
    public void getDetailVolley(String demand) {
        llProgressBar.setVisibility(View.VISIBLE);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET
                , demand
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                llProgressBar.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        // Any JSONException here, including a reply without "result", ends the
                        // handler early; views set before that point keep their new values and the
                        // rest keep their layout state.
                        JSONObject object = new JSONObject(response);
                        DetailPlace detailPlace = new DetailPlace();
                        // result and opening_hours are read as strings and parsed again; getString
                        // on an object value returns its JSON text, so this yields an equivalent
                        // object.
                        JSONObject result = new JSONObject(object.getString("result"));
                        if (result.has("formatted_address")) {
                            detailPlace.setVicinity(result.getString("formatted_address"));
                        }
                        if (result.has("name")) {
                            detailPlace.setName(result.getString("name"));
                        }
                        if (result.has("website")) {
                            detailPlace.setWebSite(result.getString("website"));
                        }
                        if (result.has("url")) {
                            detailPlace.setMap(result.getString("url"));
                        }
                        if (result.has("international_phone_number")) {
                            detailPlace.setPhoneNumber(result.getString("international_phone_number"));
                        }
                        // The rating is kept as text, for example 4.5 becomes "4.5", and is parsed
                        // back to a float for the bar below.
                        if (result.has("rating")) {
                            detailPlace.setRating(result.getString("rating"));
                        }

                        if (result.has("opening_hours")) {
                            JSONObject openingHoursJson = new JSONObject(result.getString("opening_hours"));
                            if (openingHoursJson.has("open_now")) {
                                // open_now is kept as the text "true" or "false" and compared
                                // later, ignoring case.
                                detailPlace.setStatusOpen(openingHoursJson.getString("open_now"));
                            }
                            if (openingHoursJson.has("weekday_text")) {
                                // Each weekday line gets a period and a newline appended; for
                                // example two entries A and B give "A.\nB.\n".
                                JSONArray arrWeekDay = new JSONArray(openingHoursJson.getString("weekday_text"));
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < arrWeekDay.length(); i++) {
                                    builder.append((String) arrWeekDay.get(i)).append(".\n");
                                }
                                detailPlace.setOpenWeekDay(builder.toString());
                            }
                        }

                        // Name and address have no hide branch, unlike the rows below, which are
                        // set to GONE when their value was absent from the reply.
                        tvName.setText(detailPlace.getName());
                        if (detailPlace.getWebSite() != null) {
                            tvWebsite.setText(detailPlace.getWebSite());
                        } else {
                            linearWebsite.setVisibility(View.GONE);
                        }
                        if (detailPlace.getPhoneNumber() != null) {
                            tvPhoneNumber.setText(detailPlace.getPhoneNumber());
                        } else {
                            linearPhoneNumber.setVisibility(View.GONE);
                        }

                        tvAddress.setText(detailPlace.getVicinity());
                        if (detailPlace.getMap() != null) {
                            tvMap.setText(detailPlace.getMap());
                        } else {
                            linearMap.setVisibility(View.GONE);
                        }
                        if (detailPlace.getRating() != null) {
                            // Example: rating text "4.5" shows as the rating label followed by 4.5
                            // and fills the bar to 4.5 stars.
                            tvRating.setText(getResources().getString(R.string.rating) + detailPlace.getRating());
                            ratingBar.setRating(Float.parseFloat(detailPlace.getRating()));
                        } else {
                            tvRating.setVisibility(View.GONE);
                            ratingBar.setVisibility(View.GONE);
                        }
                        if (detailPlace.getOpenWeekDay() != null) {
                            tvWeekDay.setText(detailPlace.getOpenWeekDay());
                        } else {
                            tvWeekDay.setVisibility(View.GONE);
                        }
                        if (detailPlace.getStatusOpen() != null) {
                            // open_now "true" selects the open text and color; any other value,
                            // such as "false", selects the closed ones.
                            if (detailPlace.getStatusOpen().equalsIgnoreCase("true")) {
                                tvOpenHours.setText(getResources().getString(R.string.drawer_open));
                                tvOpenHours.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.open));
                            } else {
                                tvOpenHours.setText(getResources().getString(R.string.drawer_close));
                                tvOpenHours.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.close));
                            }

                        } else {
                            linearStatus.setVisibility(View.GONE);
                        }
                        if (result.has("reviews")) {
                            // The menu is rebuilt before the reviews are parsed; the list is read
                            // only when the item is chosen, so it is complete by then unless
                            // parsing fails partway.
                            flagComment = true;
                            invalidateOptionsMenu();
                            JSONArray jsonArray = new JSONArray(result.getString("reviews"));
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                Comment comment = new Comment();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each review needs all seven keys; a missing one throws, which
                                // stops the loop and leaves the earlier reviews in the list while
                                // the item stays visible.
                                comment.setAuthorName(jsonObject.getString("author_name"));
                                comment.setDate(jsonObject.getLong("time"));
                                comment.setLanguage(jsonObject.getString("language"));
                                comment.setUrlName(jsonObject.getString("profile_photo_url"));
                                comment.setRating(jsonObject.getInt("rating"));
                                comment.setTime(jsonObject.getString("relative_time_description"));
                                comment.setTextMessage(jsonObject.getString("text"));
                                comments.add(comment);
                            }
                        }

                        // Without rating and opening hours the details box is left without a background
                        if (detailPlace.getRating() == null && detailPlace.getStatusOpen() == null && detailPlace.getOpenWeekDay() == null) {
                            // setBackgroundDrawable is used below API 16 because setBackground
                            // only exists from Jelly Bean on; both clear the background.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                linearDetails.setBackgroundDrawable(null);
                            } else {
                                linearDetails.setBackground(null);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the progress bar is hidden and nothing else on the
                // screen changes; no message is shown.
                llProgressBar.setVisibility(View.GONE);
            }
        });
        // Sending starts once the request is added to the app-wide queue from VolleySingleTon; the
        // progress bar was already made visible above.
        VolleySingleTon.getInstance().getRequestQueue().add(stringRequest);
    }
}
