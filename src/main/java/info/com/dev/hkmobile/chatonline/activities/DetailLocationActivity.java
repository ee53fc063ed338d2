/*
 * Shows a summary of a route passed in as JSON text (routes, legs and steps) and lets the user
 * open its step-by-step list. onCreate parses the extras string and writes each leg's start and
 * end address, distance and duration straight into the text views as it reads them, so when there
 * are several legs or routes the last one read stays on screen. Every step of every leg is
 * appended to one shared steps list, and the button hands that list to GoStepsActivity as a
 * serializable extra. The toolbar's up arrow closes the screen.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.Leg;
import info.com.dev.hkmobile.chatonline.models.NStep;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailLocationActivity extends AppCompatActivity {
    private TextView tvDuration;
    private TextView tvTravelMode;
    private TextView tvStartAddress;
    private TextView tvEndAddress;
    private TextView tvDistance;
    private Toolbar mToolbar;
    /**
     * All steps from every leg of every route, in reading order; filled only in onCreate and sent
     * whole by the step button.
     */
    private ArrayList<NStep> steps;
    /**
     * Reassigned for each leg read, so after parsing it holds the last leg.
     */
    private Leg leg;
    private Button btnStep;
    /**
     * Travel mode of the most recently read step; it is reset to empty when a step lacks one, so
     * the last step of a leg decides what that leg shows.
     */
    private String travelMode = "";
    private String endAddress = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_current_location_activity);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvTravelMode = (TextView) findViewById(R.id.tv_travel_mode);
        tvStartAddress = (TextView) findViewById(R.id.tv_start_address);
        tvEndAddress = (TextView) findViewById(R.id.tv_end_address);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        btnStep = (Button) findViewById(R.id.btn_go_steps);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        JSONObject jsonObject = null;
        // Created before any parsing so the click handler can test its size even when the extras
        // are missing or the JSON fails to parse.
        steps = new ArrayList<>();
        if (bundle != null) {
            String json = bundle.getString("KEY_OBJECT");
            // The end address from the caller replaces the route's own end address when it is not
            // empty. Without the extra it is empty.
            endAddress = bundle.getString("END_ADDRESS", "");
            try {
                // A parse failure leaves jsonObject null, so the whole parsing block below is
                // skipped and the views keep their layout text.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any JSONException, such as a distance or duration object without "text", stops parsing
        // at that point; views already set and steps already added remain.
        try {
            if (jsonObject != null) {
                if (jsonObject.has("routes")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("routes");
                    // Views are overwritten per leg, so with two routes of one leg each the screen
                    // ends up showing the second route's leg.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonRoute = jsonArray.getJSONObject(i);
                        if (jsonRoute.has("legs")) {
                            JSONArray jsonLegs = jsonRoute.getJSONArray("legs");
                            for (int j = 0; j < jsonLegs.length(); j++) {
                                JSONObject jsonLegsObj = jsonLegs.getJSONObject(j);
                                leg = new Leg();
                                if (jsonLegsObj.has("start_address")) {
                                    leg.setStart_address(jsonLegsObj.getString("start_address"));
                                    tvStartAddress.setText(leg.getStart_address());
                                }

                                // An end address passed by the caller takes precedence over the route's own
                                if (jsonLegsObj.has("end_address")) {
                                    // The caller's address is only shown, not stored, so leg's end
                                    // address stays unset in that case.
                                    if (!endAddress.equals("")) {
                                        tvEndAddress.setText(endAddress);
                                    } else {
                                        leg.setEnd_address(jsonLegsObj.getString("end_address"));
                                        tvEndAddress.setText(leg.getEnd_address());
                                    }

                                }

                                if (jsonLegsObj.has("distance")) {
                                    JSONObject distanceObj = jsonLegsObj.getJSONObject("distance");
                                    leg.setDistance(distanceObj.getString("text"));
                                    tvDistance.setText(leg.getDistance());
                                }

                                if (jsonLegsObj.has("duration")) {
                                    JSONObject durationObj = jsonLegsObj.getJSONObject("duration");
                                    leg.setDuration(durationObj.getString("text"));
                                    tvDuration.setText(leg.getDuration());
                                }
                                if (jsonLegsObj.has("steps")) {
                                    JSONArray jsonStepArr = jsonLegsObj.getJSONArray("steps");
                                    // Missing step fields default to empty strings, so every NStep
                                    // passed on has a non-null instruction, duration, distance and
                                    // maneuver; travel mode is left unset when absent.
                                    for (int k = 0; k < jsonStepArr.length(); k++) {
                                        NStep step = new NStep();
                                        JSONObject jsonStep = jsonStepArr.getJSONObject(k);
                                        if (jsonStep.has("html_instructions")) {
                                            step.setHtml_instructions(jsonStep.getString("html_instructions"));
                                        } else {
                                            step.setHtml_instructions("");
                                        }
                                        if (jsonStep.has("travel_mode")) {
                                            step.setTravel_mode(jsonStep.getString("travel_mode"));

                                            travelMode = jsonStep.getString("travel_mode");
                                        } else {
                                            travelMode = "";
                                        }
                                        if (jsonStep.has("duration")) {
                                            JSONObject durationObj = jsonStep.getJSONObject("duration");
                                            step.setDuration(durationObj.getString("text"));

                                        } else {
                                            step.setDuration("");
                                        }
                                        if (jsonStep.has("distance")) {
                                            JSONObject distanceObj = jsonStep.getJSONObject("distance");
                                            step.setDistance(distanceObj.getString("text"));
                                        } else {
                                            step.setDistance("");
                                        }
                                        if (jsonStep.has("maneuver"))
                                            step.setManeuver(jsonStep.getString("maneuver"));
                                        else {
                                            step.setManeuver("");
                                        }
                                        steps.add(step);
                                    }
                                }
                                // Example: steps WALKING then DRIVING leave travelMode as DRIVING;
                                // if a leg's last step has no mode, the label keeps what an
                                // earlier leg set, or its layout text.
                                if (!travelMode.equals("")) {
                                    tvTravelMode.setText(travelMode);
                                }
                            }

                        }
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        btnStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no parsed steps a tap does nothing, so this button never opens
                // GoStepsActivity with an empty list.
                if (steps.size() > 0) {
                    Intent intent = new Intent(DetailLocationActivity.this, GoStepsActivity.class);
                    Bundle bundle = new Bundle();
                    // ArrayList is Serializable; its NStep elements must be serializable too for
                    // this extra to be written.
                    bundle.putSerializable("STEPS", steps);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this activity; any other item gets the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
