/*
 * Shows one contact's stored position on a map. onCreate reads the Contact under "USER_LOCATION",
 * titles the toolbar with its name, reads the saved map type and asks for the map asynchronously.
 * When the map is ready, the callback parses the location strings into a LatLng, puts a marker
 * titled with the name there and centers on it at zoom 15. The Up arrow closes the screen.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.models.Location;

/**
 * Shows the "USER_LOCATION" contact's stored location on a map of the type chosen in settings.
 */
public class MyLocationMap extends AppCompatActivity {
    private Toolbar mToolbar;
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location_map);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contact = (Contact) getIntent().getExtras().getSerializable("USER_LOCATION");
        getSupportActionBar().setTitle(contact.getName());

        // Read once, before getMapAsync, and kept final so the callback can use it; the callback
        // may run after onCreate has returned.
        final int typeMap = new DBSharedPreferences(this).getTypeMap();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The stored codes 1 to 4 are the map's own type constants.
                googleMap.setMapType(typeMap);
                // Coordinates are stored as strings and parsed here, so "10.5" and "106.25" become
                // LatLng(10.5, 106.25). A null location or non-numeric text throws inside this
                // callback.
                Location location = contact.getLocation();
                LatLng latLng = new LatLng(Double.parseDouble(location.getLatitude()),
                        Double.parseDouble(location.getLongtitude()));
                googleMap.addMarker(new MarkerOptions().position(latLng).title(contact.getName()));
                // moveCamera jumps without animation; zoom 15 frames the streets around the
                // marker.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the map.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
