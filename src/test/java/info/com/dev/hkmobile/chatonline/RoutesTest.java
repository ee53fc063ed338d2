/*
 * Robolectric tests for the route detail screen and the step list it opens, fed a directions-style
 * JSON string through the intent extras. The detail screen shows the first leg of the first route:
 * its addresses, distance, duration and travel mode. The end-address extra replaces the leg's own
 * end address only when it is non-empty. The steps button hands the leg to the step screen, whose
 * recycler shows one row per step with the HTML tags stripped from the instructions.
 */
package info.com.dev.hkmobile.chatonline;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.com.dev.hkmobile.chatonline.activities.DetailLocationActivity;
import info.com.dev.hkmobile.chatonline.activities.GoStepsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * One route, one leg, two steps. Only the second step has a maneuver, so the first row's
     * maneuver label is expected to be empty.
     */
    private static final String ROUTE = "{'routes':[{'legs':[{'start_address':'1 Le Loi','end_address':'9 Hai Ba Trung',"
            + "'distance':{'text':'1.2 km'},'duration':{'text':'5 mins'},'steps':["
            + "{'html_instructions':'Head <b>north</b>','travel_mode':'DRIVING','duration':{'text':'2 mins'},"
            + "'distance':{'text':'0.4 km'}},"
            + "{'html_instructions':'Turn <b>left</b>','travel_mode':'DRIVING','maneuver':'turn-left',"
            + "'duration':{'text':'3 mins'},'distance':{'text':'0.8 km'}}]}]}]}";

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The end address is passed on exactly as given, empty and null included, so the tests can
     * check which values override.
     */
    private static Activity openRoute(String json, String endAddress) {
        return open(DetailLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailLocationActivity.class)
                .putExtra("KEY_OBJECT", json).putExtra("END_ADDRESS", endAddress));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void routeShowsItsLegAndTheCallersEndAddressReplacesItsOwn() {
        // An empty end address does not override, so the leg's own end address shows.
        Activity activity = openRoute(ROUTE, "");
        assertEquals("1 Le Loi", text(activity, R.id.tv_start_address));
        assertEquals("9 Hai Ba Trung", text(activity, R.id.tv_end_address));
        assertEquals("1.2 km", text(activity, R.id.tv_distance));
        assertEquals("5 mins", text(activity, R.id.tv_duration));
        // The leg has no travel mode of its own, so the value shown comes from its steps.
        assertEquals("DRIVING", text(activity, R.id.tv_travel_mode));

        assertEquals("Ben Thanh Market", text(openRoute(ROUTE, "Ben Thanh Market"), R.id.tv_end_address));
        // Opened without the end-address extra, the route's own end address shows.
        assertEquals("9 Hai Ba Trung", text(openRoute(ROUTE, null), R.id.tv_end_address));
    }

    @Test
    public void stepsButtonListsEachStepWithPlainInstructions() {
        Activity activity = openRoute(ROUTE, "");
        activity.findViewById(R.id.btn_go_steps).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoStepsActivity.class.getName(), next.getComponent().getClassName());

        // Starts the step screen with the very intent the button produced, so the rows depend only
        // on what the detail screen put into it.
        RecyclerView list = (RecyclerView) open(GoStepsActivity.class, next).findViewById(R.id.recycler_steps);
        // Lets the recycler lay out its rows before the children are counted.
        TestSupport.idle();
        assertEquals(2, list.getChildCount());
        // Columns are maneuver, instruction, distance and duration. For example, "Head
        // <b>north</b>" must show as "Head north", and the first step's missing maneuver shows as
        // empty.
        String[][] rows = {{"", "Head north", "0.4 km", "2 mins"}, {"turn-left", "Turn left", "0.8 km", "3 mins"}};
        int[] ids = {R.id.tv_maneuver, R.id.tv_address, R.id.tv_distance, R.id.tv_duration};
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(rows[row][i], ((TextView) list.getChildAt(row).findViewById(ids[i])).getText().toString());
            }
        }
    }

    @Test
    public void legWithoutStepsShowsAndTheStepsButtonDoesNothing() {
        // The leg has an empty step list and no distance, duration or end address, yet its start
        // address still shows and the steps button starts nothing.
        Activity activity = openRoute("{'routes':[{'legs':[{'start_address':'1 Le Loi','steps':[]}]}]}", "");
        assertEquals("1 Le Loi", text(activity, R.id.tv_start_address));
        activity.findViewById(R.id.btn_go_steps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
