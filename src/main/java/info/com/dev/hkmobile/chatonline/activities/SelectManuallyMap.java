/*
 * Returns one user-chosen map point to the calling screen. onCreate asks for the map
 * asynchronously. Once the map is ready, it applies the saved map type, centers on getStartPoint
 * and installs a tap listener that keeps selectedLatLng and a single marker in step. The OK
 * handler reads that shared field. It accepts only after a tap, then puts the point as two strings
 * plus the text from getAddress into the result intent.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;

import java.io.IOException;
import java.util.List;

/**
 * Lets the user tap a point on the map. OK returns its coordinates and address with RESULT_OK;
 * Up or back returns no result.
 */
public class SelectManuallyMap extends AppCompatActivity {
    /**
     * Starting center used when the permission is missing or no enabled provider has a last known
     * fix.
     */
    private static final LatLng DEFAULT_POINT = new LatLng(10.7769, 106.7009);

    private Toolbar mToolbar;
    private Button btnOk;
    private GoogleMap mMap;
    /**
     * Null until the first tap; the OK handler reads null as nothing chosen yet.
     */
    private LatLng selectedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_manually_map);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once and kept final for the map callback, which may run after onCreate returns.
        final int typeMap = new DBSharedPreferences(this).getTypeMap();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setMapType(typeMap);
                // getStartPoint is called only here, so the start point is looked up once the map
                // exists.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getStartPoint(), 15));
                // Only one marker at a time: each tap replaces the last.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // clear removes everything drawn on the map, not only the previous marker.
                        mMap.clear();
                        mMap.addMarker(new MarkerOptions().position(latLng));
                        selectedLatLng = latLng;
                    }
                });
            }
        });

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first tap, including while the map is still loading, OK only shows a
                // toast and the screen stays open.
                if (selectedLatLng == null) {
                    Toast.makeText(getApplicationContext(), "Please select a location on the map", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                // Coordinates are sent as strings, so latitude 10.5 becomes "10.5" and the caller
                // has to parse it back. The caller must read the keys exactly as spelled here,
                // including "EXTRA_LONGTITUDE".
                intent.putExtra("EXTRA_LATITUDE", String.valueOf(selectedLatLng.latitude));
                intent.putExtra("EXTRA_LONGTITUDE", String.valueOf(selectedLatLng.longitude));
                // The address lookup runs inside the click, before the result is set; if the
                // lookup fails, this extra holds an empty string.
                intent.putExtra("EXTRA_ADDRESS", getAddress(selectedLatLng));
                // setResult has to come before finish for the caller to receive this intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The device's last known location when the location permission is granted, else a default
     * point.
     */
    private LatLng getStartPoint() {
        // Without the permission the provider loop is skipped and DEFAULT_POINT is used; this
        // method never asks for the permission itself.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Returns the first non-null last known fix among enabled providers, in the order the
            // list gives them.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        }
        return DEFAULT_POINT;
    }

    /**
     * The geocoder's address lines for the point joined with ", ", or "" when it has none.
     */
    private String getAddress(LatLng latLng) {
        StringBuilder builder = new StringBuilder();
        try {
            // Asks for at most one address. An IOException from the lookup is caught and leaves
            // the builder empty.
            List<Address> addresses = new Geocoder(this).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // getMaxAddressLineIndex is the last valid index, hence the <=. It is -1 when the
                // address has no lines, and then the loop is skipped.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    // The separator goes before every line except the first, so lines "12 Main St"
                    // and "District 1" give "12 Main St, District 1" with no leading or trailing
                    // separator.
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(address.getAddressLine(i));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Closes without calling setResult, so the caller gets no point.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
