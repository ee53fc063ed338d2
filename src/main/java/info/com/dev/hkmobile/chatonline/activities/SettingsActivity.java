/*
 * Shows two settings, a sound checkbox and a map type picker, and saves each choice through
 * DBSharedPreferences as soon as it is made. The checkbox also writes the static
 * Constaints.CHECK_AUDIO flag, so code reading that flag sees the change at once. The map type is
 * stored as the GoogleMap MAP_TYPE constant picked in a custom dialog, and tvTypeMap shows its
 * label both on opening and after each pick.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

public class SettingsActivity extends AppCompatActivity {

    private CheckBox chkAudio;
    private Button   btnSelect;
    private Toolbar  toolbar;
    private TextView tvTypeMap;

    /**
     * Created in onCreate before initView runs, since initView reads and writes through it.
     */
    private DBSharedPreferences dbSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbSharedPreferences = new DBSharedPreferences(this);
        // Must come after the toolbar setup and the store's creation, because initView uses the
        // store straight away.
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes the activity and still falls through to super, whose value is returned.
        return super.onOptionsItemSelected(item);
    }

    public void initView(){
        chkAudio = (CheckBox) findViewById(R.id.chk_audio);
        btnSelect = (Button) findViewById(R.id.btn_select);
        tvTypeMap = (TextView) findViewById(R.id.tv_type);

        chkAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click listener runs the checkbox has already toggled, so
                // isChecked gives the new state.
                CheckBox checkBox = (CheckBox) view;

                if(!checkBox.isChecked()){
                    dbSharedPreferences.setAudio(false);
                    // The saved preference and the static flag are written together so they never
                    // disagree.
                    Constaints.CHECK_AUDIO = false;
                }else{
                    dbSharedPreferences.setAudio(true);
                    Constaints.CHECK_AUDIO = true;
                }
            }
        });

        // setChecked does not fire the OnClickListener, so loading the saved state here writes
        // nothing back.
        if(dbSharedPreferences.getAudio()){
            chkAudio.setChecked(true);
        }else{
            chkAudio.setChecked(false);
        }

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No parent is passed because the dialog takes the view through setView.
                View convertView = getLayoutInflater().inflate(R.layout.custom_dialog_type, null);
                final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setView(convertView).create();
                // Requested before show, when the window's title feature can still be changed.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // show dialog at 90% of the visible screen width
                Rect displayRectangle = new Rect();
                Window window = SettingsActivity.this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                // For example, a visible frame 1080 px wide gives a minimum width of (int)(1080 ×
                // 0.9) = 972 px.
                convertView.setMinimumWidth((int)(displayRectangle.width() * 0.9f));

                TextView tvNormal = (TextView) convertView.findViewById(R.id.tv_normal);
                TextView tvHybrid = (TextView) convertView.findViewById(R.id.tv_hydrid);
                TextView tvSatellite = (TextView) convertView.findViewById(R.id.tv_satelite);
                TextView tvTerrain = (TextView) convertView.findViewById(R.id.tv_terrain);
                TextView tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);

                tvNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored codes are the map's own type constants. They must stay in step
                        // with the label mapping at the end of initView.
                        dbSharedPreferences.setTypeMap(GoogleMap.MAP_TYPE_NORMAL);
                        tvTypeMap.setText(getResources().getString(R.string.normal_map));
                        dialog.dismiss();
                    }
                });

                tvHybrid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbSharedPreferences.setTypeMap(GoogleMap.MAP_TYPE_HYBRID);
                        tvTypeMap.setText(getResources().getString(R.string.hybrid_map));
                        dialog.dismiss();
                    }
                });

                tvSatellite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbSharedPreferences.setTypeMap(GoogleMap.MAP_TYPE_SATELLITE);
                        tvTypeMap.setText(getResources().getString(R.string.satellite_map));
                        dialog.dismiss();
                    }
                });

                tvTerrain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbSharedPreferences.setTypeMap(GoogleMap.MAP_TYPE_TERRAIN);
                        tvTypeMap.setText(getResources().getString(R.string.terrain_map));
                        dialog.dismiss();
                    }
                });

                // Cancel closes the dialog and leaves the stored type and label unchanged.
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // A new dialog and view are inflated on every button press, so no state carries
                // over between openings.
                dialog.show();
            }
        });

        // A stored value that is none of the four map types leaves the label as defined in the
        // layout.
        int type = dbSharedPreferences.getTypeMap();
        if(type == GoogleMap.MAP_TYPE_NORMAL) tvTypeMap.setText(getResources().getString(R.string.normal_map));
        else if(type == GoogleMap.MAP_TYPE_HYBRID) tvTypeMap.setText(getResources().getString(R.string.hybrid_map));
        else if(type == GoogleMap.MAP_TYPE_SATELLITE) tvTypeMap.setText(getResources().getString(R.string.satellite_map));
        else if(type == GoogleMap.MAP_TYPE_TERRAIN) tvTypeMap.setText(getResources().getString(R.string.terrain_map));
    }
}
