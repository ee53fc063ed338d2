/*
 * Tests the places flow under Robolectric against a local PlacesServer, whose baseUrl() is put
 * into PlaceAPI.BASE_URL before each test. The flow runs NearMe's category list, then FindPlace
 * (which needs a permission and a last known GPS location), then NearPlaces' distances and times,
 * then DetailsPlaces and finally CommentsActivity. Each screen is built from the intent the
 * previous one started, as read through its shadow. The helpers open FindPlace and DetailsPlaces
 * as the app does, and they wait for a progress view to turn GONE before any assertion.
 */
package info.com.dev.hkmobile.chatonline.places;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.TestSupport;
import info.com.dev.hkmobile.chatonline.activities.CommentsActivity;
import info.com.dev.hkmobile.chatonline.activities.DetailsPlacesActivity;
import info.com.dev.hkmobile.chatonline.activities.FindPlaceActivity;
import info.com.dev.hkmobile.chatonline.activities.NearMeActivity;
import info.com.dev.hkmobile.chatonline.activities.NearPlacesActivity;
import info.com.dev.hkmobile.chatonline.models.Place;
import info.com.dev.hkmobile.chatonline.models.TypeMap;
import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import placesserver.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places near the device: categories, the nearby search, distances, details and reviews, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * The application context: permissions granted on the application and the shadowed location
     * and connectivity services apply to every activity built in a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private PlacesServer server;

    @Before
    public void startServer() throws Exception {
        server = PlacesServer.start(0);
        PlaceAPI.BASE_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void nearMeListsCategoriesWithIconsAndRestaurantOpensFindPlace() {
        NearMeActivity nearMe = Robolectric.buildActivity(NearMeActivity.class).setup().get();
        // The list's children are read only after TestSupport.idle() has returned, since the
        // assertions below count and inspect them.
        TestSupport.idle();
        ListView list = (ListView) nearMe.findViewById(R.id.lv_near_places);
        // Eight categories, with Restaurant first; its icon is checked by the drawable's resource
        // id through the shadow.
        assertEquals(8, list.getCount());
        assertEquals("Restaurant", text(list.getChildAt(0), R.id.tv_name));
        assertEquals(R.drawable.ic_type_restaurant,
                shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());

        // Clicking position 0 must start FindPlace with a TypeMap whose sign is "restaurant", the
        // type later used for the nearby search.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(nearMe).getNextStartedActivity();
        assertEquals(FindPlaceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("restaurant", ((TypeMap) next.getSerializableExtra("TYPE_MAP")).getSign());
    }

    @Test
    public void findPlaceOpensNearPlacesWithTheRestaurantsNearTheDevice() throws Exception {
        // The location must be in place before FindPlace is built, because findPlace() only waits
        // for a search that is already running.
        deviceAtTheHospital();
        Activity findPlace = findPlace("restaurant");
        Intent near = shadowOf(findPlace).getNextStartedActivity();
        assertEquals(NearPlacesActivity.class.getName(), near.getComponent().getClassName());
        Bundle extra = near.getBundleExtra("EXTRA_PLACES");
        // The location is passed as "lat,lng". 10.7790 shows as "10.779" because the trailing zero
        // is not kept, while 106.6985 stays as it is.
        assertEquals("10.779,106.6985", extra.getString("LOCATION"));
        ArrayList<Place> places = (ArrayList<Place>) extra.getSerializable("PLACE");
        assertEquals(2, places.size());
        assertEquals("Pho Le Loi", places.get(0).getName());
        assertEquals("hcm-saigon-river-grill", places.get(1).getPlaceID());
        // FindPlace finishes itself once it has handed the places to NearPlaces.
        assertTrue(findPlace.isFinishing());
    }

    @Test
    public void findPlaceSaysWhyItListsNothing() throws Exception {
        // The order matters. With no permission, the permission message shows. With the permission
        // but no last known location, the location message shows. With both, a type the server has
        // no results for gives "No places found near you". The permission stays granted between
        // calls because it is set on the application.
        assertEquals("Location permission is needed, please allow it and try again", status("restaurant"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("Your location is not available", status("restaurant"));
        deviceAtTheHospital();
        assertEquals("No places found near you", status("gas_station"));
    }

    @Test
    public void nearPlacesShowsDistanceAndTimeAndATapOpensDetails() throws Exception {
        deviceAtTheHospital();
        Intent intent = shadowOf(findPlace("restaurant")).getNextStartedActivity();
        // NearPlaces is built from the very intent FindPlace started, so it gets the same LOCATION
        // string and places.
        NearPlacesActivity nearPlaces = Robolectric.buildActivity(NearPlacesActivity.class, intent).setup().get();
        // The test treats the ll_center view turning GONE as the end of loading; the rows'
        // distances are read only after that.
        waitUntilGone(nearPlaces.findViewById(R.id.ll_center));
        ListView list = (ListView) nearPlaces.findViewById(R.id.lvNearPlaces);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Pho Le Loi", text(row, R.id.tv_name));
        assertEquals("45 Le Loi, Ben Thanh, District 1", text(row, R.id.tv_vicinity));
        // Distances under a kilometre show in metres ("725 m") and longer ones in kilometres with
        // one decimal ("1.0 km"). Times use "min" for one and "mins" for more.
        assertEquals("725 m", text(row, R.id.tv_distance));
        assertEquals("1 min", text(row, R.id.tv_time));
        assertEquals("1.0 km", text(list.getChildAt(1), R.id.tv_distance));
        assertEquals("2 mins", text(list.getChildAt(1), R.id.tv_time));

        // Position 1 is the grill, so DetailsPlaces must get its place ID under the "PlaceID" key.
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(nearPlaces).getNextStartedActivity();
        assertEquals(DetailsPlacesActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("hcm-saigon-river-grill", details.getStringExtra("PlaceID"));

        // A place the service cannot route to is listed without distance and time; the others keep theirs.
        ArrayList<Place> places = (ArrayList<Place>) intent.getBundleExtra("EXTRA_PLACES").getSerializable("PLACE");
        // Only a name and an ID are set, so the server cannot route to this place.
        Place unknown = new Place();
        unknown.setName("Nowhere");
        unknown.setPlaceID("hcm-nowhere");
        // Inserting it between the two known places checks that its empty result does not shift
        // the distances onto its neighbours: row 2 must still show the grill's "1.0 km".
        places.add(1, unknown);
        intent.getBundleExtra("EXTRA_PLACES").putSerializable("PLACE", places);
        // A fresh NearPlaces is built from the same, now changed intent.
        nearPlaces = Robolectric.buildActivity(NearPlacesActivity.class, intent).setup().get();
        waitUntilGone(nearPlaces.findViewById(R.id.ll_center));
        list = (ListView) nearPlaces.findViewById(R.id.lvNearPlaces);
        assertEquals(3, list.getChildCount());
        assertEquals("Nowhere", text(list.getChildAt(1), R.id.tv_name));
        assertEquals("", text(list.getChildAt(1), R.id.tv_distance));
        assertEquals("1.0 km", text(list.getChildAt(2), R.id.tv_distance));
    }

    @Test
    public void nearPlacesOfflineSaysSo() throws Exception {
        deviceAtTheHospital();
        Intent intent = shadowOf(findPlace("restaurant")).getNextStartedActivity();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes offline only after FindPlace's search has run, so the handoff intent is
        // real and only NearPlaces meets the disconnected state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Nothing waits here: the offline toast must already be shown by the end of setup().
        Robolectric.buildActivity(NearPlacesActivity.class, intent).setup();
        assertEquals(context.getString(R.string.network_occured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowEveryFieldAndTheCommentsItemListsTheReviews() throws Exception {
        DetailsPlacesActivity details = details("hcm-saigon-river-grill");
        assertEquals("Saigon River Grill", text(details, R.id.tvName));
        assertEquals("12 Ton Duc Thang, Ben Nghe, District 1", text(details, R.id.tvAddress));
        assertEquals("+84 28 3822 1001", text(details, R.id.tvPhoneNumber));
        assertEquals("http://saigonrivergrill.example/", text(details, R.id.tvWebsite));
        assertEquals("https://maps.google.com/?cid=1001", text(details, R.id.tvMap));
        // The rating shows both as the text "Rating: 4.5" and on the star bar, which is compared
        // within 0.01.
        assertEquals("Rating: 4.5", text(details, R.id.tvRating));
        assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.rating_star)).getRating(), 0.01f);
        assertEquals("Open now", text(details, R.id.tvStatusOpen));
        // The weekday text is one line per day, each ending in ".\n", from Monday to Sunday,
        // including the final newline. The hours use an en dash.
        assertTrue(text(details, R.id.tvWeekDay).startsWith("Monday: 10:00 AM – 10:00 PM.\nTuesday"));
        assertTrue(text(details, R.id.tvWeekDay).endsWith("Sunday: Closed.\n"));

        Toolbar toolbar = (Toolbar) details.findViewById(R.id.toolbar);
        // The comments item is visible for a place that has reviews; the ATM test below checks
        // that it is hidden when a place has none.
        assertTrue(toolbar.getMenu().findItem(R.id.action_comments).isVisible());
        // Triggering the item must start CommentsActivity. The next line builds that screen from
        // the started intent.
        toolbar.getMenu().performIdentifierAction(R.id.action_comments, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        RecyclerView recycler = (RecyclerView) comments.findViewById(R.id.recycler_comments);
        // The grill has two reviews. Row 0 carries the first author, and row 1 carries the text of
        // the second review, kept with its Vietnamese characters.
        assertEquals(2, recycler.getChildCount());
        assertEquals("Minh Tran", text(recycler.getChildAt(0), R.id.tv_author_name));
        assertEquals("Món ăn ngon, hơi đông vào cuối tuần.", text(recycler.getChildAt(1), R.id.tv_text_message));
    }

    @Test
    public void detailsHideTheRowsThePlaceLacks() throws Exception {
        DetailsPlacesActivity details = details("hcm-ben-thanh-atm");
        // Each row the ATM place has no data for (phone, website, rating text and stars, open
        // status, weekday hours) must be GONE.
        for (int id : new int[]{R.id.linear_numberphone, R.id.linear_website, R.id.tvRating, R.id.rating_star,
                R.id.linner_status, R.id.tvWeekDay}) {
            assertEquals(View.GONE, details.findViewById(id).getVisibility());
        }
        // The map row stays visible, and the details block has no background.
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_map).getVisibility());
        assertNull(details.findViewById(R.id.linnear_details).getBackground());
        Toolbar toolbar = (Toolbar) details.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_comments).isVisible());

        // The status shows "Closed" when the place is not open, as the counterpart to the grill's
        // "Open now".
        assertEquals("Closed", text(details("hcm-pho-le-loi"), R.id.tvStatusOpen));
    }

    /** Opens the place's details as NearPlaces does and waits for the server's answer. */
    private DetailsPlacesActivity details(String placeId) throws Exception {
        // The extra key "PlaceID" is the same one NearPlaces puts on its intent, as the tap test
        // above checks.
        DetailsPlacesActivity details = Robolectric.buildActivity(DetailsPlacesActivity.class,
                new Intent(context, DetailsPlacesActivity.class).putExtra("PlaceID", placeId)).setup().get();
        waitUntilGone(details.findViewById(R.id.ll_progress_bar));
        return details;
    }

    /** Opens FindPlace for the type as NearMe does and waits until its search has ended. */
    private Activity findPlace(String type) throws Exception {
        // Name and sign both get the type; FindPlace's search type is taken from the sign, as
        // NearMe's handoff checks.
        TypeMap typeMap = new TypeMap();
        typeMap.setName(type);
        typeMap.setSign(type);
        Activity findPlace = Robolectric.buildActivity(FindPlaceActivity.class,
                new Intent(context, FindPlaceActivity.class).putExtra("TYPE_MAP", typeMap)).setup().get();
        // The ll_progress view turning GONE marks the end of the search, whether places were
        // found, a status message was shown or the screen finished.
        waitUntilGone(findPlace.findViewById(R.id.ll_progress));
        return findPlace;
    }

    /** Lets the app read the location, and puts the device at District 1 Central Hospital (725 m from Pho Le Loi). */
    private void deviceAtTheHospital() {
        // The permission is granted on the application, so it also holds for any FindPlace built
        // later in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.7790);
        location.setLongitude(106.6985);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned on and given a last known location, so a screen that reads
        // that provider finds this position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private String status(String type) throws Exception {
        // Each call builds a new FindPlace, so the status reflects the permission and location set
        // at that moment.
        return text(findPlace(type), R.id.tv_status);
    }

    private static void waitUntilGone(final View view) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The waiting ends only on GONE; INVISIBLE would keep it waiting.
                return view.getVisibility() == View.GONE;
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
