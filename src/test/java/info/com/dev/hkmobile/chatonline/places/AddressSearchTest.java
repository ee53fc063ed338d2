/*
 * Tests both address screens under Robolectric against a local PlacesServer, started before each
 * test and stopped after it. The server's baseUrl() is written into the static PlaceAPI.BASE_URL
 * before any activity is built, so the screens' suggestion requests reach it. Each test runs its
 * whole script once per class in SCREENS, building a fresh activity each time. The helpers wait
 * for rows to be laid out, tap a row and check the result the screen hands back before it
 * finishes.
 */
package info.com.dev.hkmobile.chatonline.places;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.TestSupport;
import info.com.dev.hkmobile.chatonline.activities.CompleteAddressActivity;
import info.com.dev.hkmobile.chatonline.activities.SearchAddressActivity;
import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import info.com.dev.hkmobile.chatonline.utils.VolleySingleTon;
import placesserver.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both address screens: suggestions from the stand-in server, a picked or typed address returned, the clear icon. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
    /**
     * Every test repeats its steps for each class here, so both screens must share the same view
     * ids (et_address, recycler_address, img_icon, autocompleteText) and the same intent extras.
     */
    private static final Class<?>[] SCREENS = {CompleteAddressActivity.class, SearchAddressActivity.class};
    private PlacesServer server;

    @Before
    public void startServer() throws Exception {
        server = PlacesServer.start(0);
        // BASE_URL is static and is never reset after a test, so it must be set before an activity
        // is built; the next @Before overwrites it with the new server's address.
        PlaceAPI.BASE_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sevenCharactersListSuggestionsFewerClearThemAndATapReturnsOne() throws Exception {
        for (Class<?> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            EditText address = (EditText) activity.findViewById(R.id.et_address);
            RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_address);
            // Nine characters ("Ben Thanh") bring three rows, while six ("Ben Th") bring none; the
            // clear icon follows the same split.
            address.setText("Ben Thanh");
            waitForRows(recycler, 3);
            assertEquals("Pho Le Loi, 45 Le Loi, Ben Thanh, District 1", text(recycler.getChildAt(0)));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.img_icon).getVisibility());

            address.setText("Ben Th");
            waitForRows(recycler, 0);
            // The icon is GONE here although the field still holds "Ben Th", so its visibility
            // follows the text length or the suggestion list, not whether the field is empty.
            assertEquals(View.GONE, activity.findViewById(R.id.img_icon).getVisibility());

            address.setText("Ben Thanh");
            waitForRows(recycler, 3);
            // Row 1 is expected to be the ATM point, so the rows keep the order of the server's
            // answer.
            tap(recycler, recycler.getChildAt(1));
            assertReturned(activity, "Ben Thanh ATM Point, 1 Phan Boi Chau, Ben Thanh, District 1");
        }
    }

    @Test
    public void searchKeyReturnsTheTypedTextAndTheClearIconEmptiesTheField() {
        for (Class<?> screen : SCREENS) {
            // The "ADDRESS" extra pre-fills the field, which the next assertion checks before the
            // clear icon empties it.
            Intent intent = new Intent().putExtra("ADDRESS", "12 Ton Duc Thang");
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            EditText address = (EditText) activity.findViewById(R.id.et_address);
            assertEquals("12 Ton Duc Thang", address.getText().toString());
            activity.findViewById(R.id.img_icon).performClick();
            assertEquals("", address.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.img_icon).getVisibility());

            // The surrounding spaces must be trimmed: " Le Loi " has to come back as "Le Loi". The
            // search key returns the text at once, without waiting for suggestions.
            address.setText(" Le Loi ");
            address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertReturned(activity, "Le Loi");
        }
    }

    @Test
    public void suggestionsAreAskedWithTheCallersKey() throws Exception {
        final List<String> urls = new ArrayList<>();
        // Records the URL of every request the shared Volley queue finishes, whichever screen sent
        // it.
        RequestQueue.RequestFinishedListener<Object> listener = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                urls.add(request.getUrl());
            }
        };
        // The queue comes from VolleySingleTon, so one listener sees both screens' requests; it is
        // removed before the assertion so that later tests do not add to this list.
        VolleySingleTon.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        for (Class<?> screen : SCREENS) {
            Intent intent = new Intent().putExtra("EXTRA_API_KEY", "caller-key");
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            ((EditText) activity.findViewById(R.id.et_address)).setText("Ben Thanh");
            waitForRows((RecyclerView) activity.findViewById(R.id.recycler_address), 3);
        }
        VolleySingleTon.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
        // The whole list is compared, so exactly one request per screen is allowed. The input is
        // URL-encoded with the space as '+', and the key is taken from the EXTRA_API_KEY extra.
        assertEquals(Collections.nCopies(2, server.baseUrl() + "place/autocomplete/json?input=Ben+Thanh&key=caller-key"), urls);
    }

    private static void assertReturned(Activity activity, String address) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The typed or tapped address travels back in the "EXTRA_ADDRESS" extra with RESULT_OK.
        assertEquals(address, shadowOf(activity).getResultIntent().getStringExtra("EXTRA_ADDRESS"));
        assertTrue(activity.isFinishing());
    }

    /** Waits for the suggestions' answer and the layout pass that shows them as rows. */
    private static void waitForRows(final RecyclerView recycler, final int rows) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count alone is not enough, because rows exist as children only after
                // a layout pass. Checking the child count too also proves that old rows are gone
                // when waiting for 0.
                return recycler.getAdapter().getItemCount() == rows && recycler.getChildCount() == rows;
            }
        });
    }

    /** A finger's down and up in the middle of the row. */
    private static void tap(RecyclerView recycler, View row) {
        // getLeft and getTop are relative to the recycler, which is the coordinate space its
        // dispatchTouchEvent expects. For example, a row at left 0 and 480 wide gives x = 240.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, with the same time base as
        // SystemClock.uptimeMillis, so the pair reads as a short tap on the row.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.autocompleteText)).getText().toString();
    }
}
