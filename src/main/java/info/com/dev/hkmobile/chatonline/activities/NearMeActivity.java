/*
 * Shows a list of place categories built from resource arrays and opens FindPlaceActivity with the
 * chosen TypeMap, showing an interstitial ad first when one is ready. onCreate starts loading the
 * ad. A click stores the row in selectPosition and then either shows the ad, whose onAdClosed
 * opens the next screen, or opens that screen at once and asks reloadAds for a new ad.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.TypeMapAdapter;
import info.com.dev.hkmobile.chatonline.models.TypeMap;

import java.util.ArrayList;

public class NearMeActivity extends AppCompatActivity {
    private ListView lvNearPlaces;
    private ArrayList<TypeMap> typeMaps;
    private TypeMapAdapter adapter;
    private Toolbar toolbar;
    private InterstitialAd mInterstitialAd;
    /**
     * The row tapped last. It is set before show() so that onAdClosed, which has no position of
     * its own, opens the same category.
     */
    private int selectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_me);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstiatial2));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeMaps = new ArrayList<>();
        lvNearPlaces = (ListView) findViewById(R.id.lv_near_places);
        // The three arrays are read in parallel by index: types gives each sign, types_name its
        // label and icons its drawable. Entry i of each describes one category, and the length of
        // types decides how many rows there are.
        String[] arrSign = getResources().getStringArray(R.array.types);
        String[] arrTypesName = getResources().getStringArray(R.array.types_name);
        TypedArray imgs = getResources().obtainTypedArray(R.array.icons);
        for (int i = 0; i < arrSign.length; i++) {
            TypeMap typeMap = new TypeMap();
            typeMap.setName(arrTypesName[i]);
            typeMap.setSign(arrSign[i]);
            // getResourceId returns -1 when the icons entry at i is not a resource reference.
            typeMap.setImageIcon(imgs.getResourceId(i, -1));
            typeMaps.add(typeMap);
        }
        // The TypedArray is released only after every icon id has been copied out, because it
        // cannot be read after recycle.
        imgs.recycle();
        adapter = new TypeMapAdapter(this, typeMaps);
        lvNearPlaces.setAdapter(adapter);
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdOpened() {
                                              // Code to be executed when an ad opens.
                                              Log.i("AdEvent: ", "onAdOpened");
                                          }

                                          @Override
                                          public void onAdFailedToLoad(int errorCode) {
                                              // Code to be executed when an ad request fails.

                                          }

                                          @Override
                                          public void onAdClosed() {
                                              // Runs after the user dismisses the ad, so
                                              // navigation waits for it. The TypeMap is serialised
                                              // into the extras under "TYPE_MAP".
                                              TypeMap typeMap = (TypeMap) lvNearPlaces.getItemAtPosition(selectPosition);
                                              Bundle bundle = new Bundle();
                                              bundle.putSerializable("TYPE_MAP", typeMap);
                                              Intent intent = new Intent(getApplicationContext(), FindPlaceActivity.class);
                                              intent.putExtras(bundle);
                                              startActivity(intent);
                                          }
                                      }
        );

        lvNearPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                // When no ad is ready, navigation happens at once and another load is requested
                // for the next tap.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    TypeMap typeMap = (TypeMap) lvNearPlaces.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TYPE_MAP", typeMap);
                    Intent intent = new Intent(getApplicationContext(), FindPlaceActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    reloadAds();
                }

            }
        });
    }

    public void reloadAds() {
        // A new ad is requested only when none is loading or loaded, so repeated taps do not stack
        // requests.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
