/*
 * Shows the route steps handed in through the launching intent's extras as a vertical list, one
 * row per step built by NextStepsAdapter. The toolbar's up arrow closes the screen.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.NextStepsAdapter;
import info.com.dev.hkmobile.chatonline.models.NStep;

import java.util.ArrayList;

/**
 * Lists the route steps passed in under "STEPS".
 */
public class GoStepsActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private RecyclerView recyclerSteps;
    private ArrayList<NStep> steps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_steps);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry an ArrayList of NStep under "STEPS". Without any extras, getExtras
        // returns null and this line throws.
        steps = (ArrayList<NStep>) getIntent().getExtras().getSerializable("STEPS");
        recyclerSteps = (RecyclerView) findViewById(R.id.recycler_steps);
        recyclerSteps.setLayoutManager(new LinearLayoutManager(this));
        recyclerSteps.setAdapter(new NextStepsAdapter(this, steps));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow reports android.R.id.home. Returning true marks the press as handled.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
