/*
 * Shows a scrolling list of place reviews handed in by the screen that started it. onCreate takes
 * the serialized Comment list from the intent extras and binds it through CommentsAdapter to a
 * vertical RecyclerView. The toolbar's Up arrow is enabled there, and onOptionsItemSelected turns
 * it into finish.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.CommentsAdapter;
import info.com.dev.hkmobile.chatonline.models.Comment;

import java.util.ArrayList;

/**
 * Lists the reviews passed in under "EXTRA_COMMENTS".
 */
public class CommentsActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private RecyclerView recyclerComments;
    private ArrayList<Comment> comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast holds only when the sender stored an ArrayList of Comment under this key; any
        // other type throws ClassCastException here.
        comments = (ArrayList<Comment>) getIntent().getExtras().getSerializable("EXTRA_COMMENTS");
        recyclerComments = (RecyclerView) findViewById(R.id.recycler_comments);
        // A LinearLayoutManager with no arguments lays the rows out in one vertical column; a
        // RecyclerView without a layout manager shows no rows.
        recyclerComments.setLayoutManager(new LinearLayoutManager(this));
        recyclerComments.setAdapter(new CommentsAdapter(this, comments));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home. finish returns to the
            // previous screen, and true marks the item as handled.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
