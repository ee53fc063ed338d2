/*
 * Robolectric tests for the settings screen and the two map screens, which are tied together by
 * the audio flag and map type stored in DBSharedPreferences. Settings writes the audio flag both
 * to preferences and to the static Constaints.CHECK_AUDIO; a map-type choice from its dialog goes
 * to preferences and to a label. The map screens apply the stored type once their map is ready.
 * mapOf gets the fragment's map after draining the main looper, so pending ready callbacks have
 * run. tap sends a touch down and up to the map's view to pick a point.
 */
package info.com.dev.hkmobile.chatonline;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import info.com.dev.hkmobile.chatonline.activities.MyLocationMap;
import info.com.dev.hkmobile.chatonline.activities.SelectManuallyMap;
import info.com.dev.hkmobile.chatonline.activities.SettingsActivity;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.models.Location;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMapsTest {
    private DBSharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = new DBSharedPreferences(RuntimeEnvironment.getApplication());
        // Reset because settings sets this static flag and an earlier test could leave it true.
        Constaints.CHECK_AUDIO = false;
    }

    @Test
    public void audioTickStoresAndSetsTheFlagUntickClearsBothAndReopeningShowsTheStoredState() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox audio = (CheckBox) activity.findViewById(R.id.chk_audio);
        // One click ticks the unticked box. A fresh screen is then built to prove the tick is
        // restored from preferences, not kept in the old view.
        audio.performClick();
        assertTrue(preferences.getAudio());
        assertTrue(Constaints.CHECK_AUDIO);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        audio = (CheckBox) activity.findViewById(R.id.chk_audio);
        assertTrue(audio.isChecked());

        // Unticking clears both the stored value and the static flag.
        audio.performClick();
        assertFalse(preferences.getAudio());
        assertFalse(Constaints.CHECK_AUDIO);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) activity.findViewById(R.id.chk_audio)).isChecked());
    }

    @Test
    public void satelliteInTheDialogStoresItsTypeAndLabelAndCancelKeepsIt() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView label = (TextView) activity.findViewById(R.id.tv_type);
        activity.findViewById(R.id.btn_select).performClick();
        // Choosing satellite in the dialog closes it and stores the map-type constant along with
        // the matching label.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_satelite).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, preferences.getTypeMap());
        assertEquals(activity.getString(R.string.satellite_map), label.getText().toString());

        // Reopening the dialog and cancelling must leave both the stored type and the label at
        // satellite.
        activity.findViewById(R.id.btn_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, preferences.getTypeMap());
        assertEquals(activity.getString(R.string.satellite_map), label.getText().toString());
    }

    /** The screen's map, once its ready callbacks have run. */
    private static GoogleMap mapOf(AppCompatActivity activity) {
        // A one-element array lets the anonymous callback hand the map out. It stays null if no
        // ready callback ran by the time idle returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        TestSupport.idle();
        return map[0];
    }

    @Test
    public void contactLocationShowsOneMarkerWithTheNameOnTheStoredMapType() {
        // Terrain is stored first, so the assertion proves the screen applies the stored type.
        preferences.setTypeMap(GoogleMap.MAP_TYPE_TERRAIN);
        Location location = new Location();
        // Coordinates are set as strings; the marker must carry exactly the parsed values, hence
        // the zero delta below.
        location.setLatitude("10.76");
        location.setLongtitude("106.66");
        Contact contact = new Contact();
        contact.setName("Ann");
        contact.setLocation(location);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLocationMap.class).putExtra("USER_LOCATION", contact);
        MyLocationMap activity = Robolectric.buildActivity(MyLocationMap.class, intent).setup().get();

        GoogleMap map = mapOf(activity);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("Ann", marker.getTitle());
        assertEquals(10.76, marker.getPosition().latitude, 0);
        assertEquals(106.66, marker.getPosition().longitude, 0);
        // The action bar title is the contact's name as well.
        assertEquals("Ann", activity.getSupportActionBar().getTitle());
    }

    /**
     * Both events share one timestamp and one position, so the view receives a tap rather than a
     * drag.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void confirmReturnsTheLastTappedPointAndBeforeAnyTapReturnsNothing() {
        preferences.setTypeMap(GoogleMap.MAP_TYPE_SATELLITE);
        SelectManuallyMap activity = Robolectric.buildActivity(SelectManuallyMap.class).setup().get();
        GoogleMap map = mapOf(activity);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // Before any tap, OK only shows a toast; it sets no result and leaves the screen open.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please select a location on the map", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        View surface = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Two taps, at a quarter and then at the centre, leave one marker, so each tap replaces
        // the previous marker.
        tap(surface, surface.getWidth() / 4f, surface.getHeight() / 4f);
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
        assertEquals(1, map.getMarkers().size());
        // The tap at the view's centre is expected to pick the camera target, so the target's
        // coordinates become the expected result.
        LatLng centre = map.getCameraPosition().target;

        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Coordinates come back as String.valueOf text of the doubles, and the address extra comes
        // back empty.
        assertEquals(String.valueOf(centre.latitude), result.getStringExtra("EXTRA_LATITUDE"));
        assertEquals(String.valueOf(centre.longitude), result.getStringExtra("EXTRA_LONGTITUDE"));
        assertEquals("", result.getStringExtra("EXTRA_ADDRESS"));
        assertTrue(activity.isFinishing());
    }
}
