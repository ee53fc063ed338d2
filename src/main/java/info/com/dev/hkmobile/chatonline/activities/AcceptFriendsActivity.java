/*
 * Shows the current user's pending friend invitations from the Firebase users tree and lets each
 * be accepted or removed. getAcceptFriends queries users/<Constaints.USERID>/friends/pending. For
 * each pending key it reads that user's node once and appends a Contact to the list shared with
 * ContactAcceptAdapter, whose load-more callback calls it again with a larger limit. setAccept and
 * setCancel are called back by the adapter; they delete the pending entry and drop the row, and an
 * accept also writes approved flags for both users so the activity later finishes with RESULT_OK.
 * A connectivity receiver, registered from onResume to onPause, toggles an offline banner.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.ContactAcceptAdapter;
import info.com.dev.hkmobile.chatonline.interfaces.OnLoadMoreListener;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.Constaints;
import info.com.dev.hkmobile.chatonline.viewcustoms.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Implementing the adapter's SetAcceptCallBack lets the row buttons reach setAccept and setCancel
 * with the row position.
 */
public class AcceptFriendsActivity extends AppCompatActivity implements ContactAcceptAdapter.SetAcceptCallBack {

    /**
     * Rows on screen; this same list is handed to the adapter, so every add, remove or clear here
     * must be followed by a notify call on acceptAdapter.
     */
    private ArrayList<Contact> contacts;
    private ContactAcceptAdapter acceptAdapter;
    private DatabaseReference mDataBaseUsers;
    private ProgressBar progressBar, progressBarBottom;
    private NetworkChangeReceiver receiver;
    private RecyclerView recyclerAccept;
    private Toolbar toolbar;
    private TextView tvNetwork;
    private TextView tvNoFriend;
    /**
     * Key of the most recently delivered pending child. It is null until the first child arrives,
     * and while it is null getAcceptFriends runs the first-page query.
     */
    private String lastKey = null;
    private static final int QUERY_LIMIT = 20;
    /**
     * Counts getAcceptFriends calls; the reload query asks for page * QUERY_LIMIT children.
     */
    private int page = 0;
    /**
     * The pending query and its child listener of the latest getAcceptFriends call, removed before
     * the next call and in onDestroy.
     */
    private Query pendingQuery;
    private ChildEventListener pendingListener;
    /**
     * Becomes true once any invitation is accepted, and never goes back to false; back and home
     * then set RESULT_OK before finishing.
     */
    private boolean isAccept;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_friends_accept);

        initView();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColorWrapper(this, R.color.color_tab_accept));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isAccept)
                    setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // the result has to be set before the activity finishes
        if (isAccept)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    public void initView() {

        receiver = new NetworkChangeReceiver();

        //  array
        contacts = new ArrayList<Contact>();

//        progressBar
        tvNetwork = (TextView) findViewById(R.id.tv_network);
        tvNoFriend = (TextView) findViewById(R.id.tv_no_friend);
        recyclerAccept = (RecyclerView) findViewById(R.id.recycler_accept);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        progressBarBottom = (ProgressBar) findViewById(R.id.progress_bar_bottom);
        progressBarBottom.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        // Recycler
        recyclerAccept.setHasFixedSize(true);
        recyclerAccept.setLayoutManager(new LinearLayoutManager(this));
        acceptAdapter = new ContactAcceptAdapter(this, contacts, this, recyclerAccept);
        recyclerAccept.setAdapter(acceptAdapter);

        recyclerAccept.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // get data firebase
        mDataBaseUsers = FirebaseDatabase.getInstance().getReference().child("users");
        // get data firebase
        getAcceptFriends();

        // Scrolling to the end shows the bottom spinner and reloads with a larger limit; any child
        // delivered by that query hides the spinner again.
        acceptAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                progressBarBottom.setVisibility(View.VISIBLE);
                getAcceptFriends();
            }
        });
//        show when not found friend
        tvNoFriend.setVisibility(View.VISIBLE);
    }

    /**
     * From API 23 the Context.getColor call is used; older versions fall back to
     * Resources.getColor.
     */
    public int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    @Override
    public void setAccept(final int position) {

        DetectorNetwork detectorNetwork = new DetectorNetwork(getApplicationContext());

        // When offline, only a toast is shown and no dialog opens.
        if (!detectorNetwork.isOnline(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Please connect to internet or wifi", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Accept invitation");
            builder.setMessage("Would you like accept invitation?");
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseReference mDBFriends = mDataBaseUsers.child(Constaints.USERID).child("friends").child("pending");
                    // pending
                    final Contact contact = contacts.get(position);
                    // The pending entry is deleted first, and the approved flags are written only
                    // after that delete succeeds, so a failed delete changes neither user.
                    mDBFriends.child(contact.getId().trim()).removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError != null) {
                                Toast.makeText(getApplicationContext(), "Could not accept invitation", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // approved
                            DatabaseReference dbContactApproved = mDataBaseUsers.child(Constaints.USERID + "/friends/approved/").child(contact.getId().trim());
                            DatabaseReference dbUserApproved = mDataBaseUsers.child(contact.getId().trim() + "/friends/approved/").child(Constaints.USERID.trim());
                            // Each user gets a true flag under the other's id in friends/approved;
                            // these two writes pass no completion listener.
                            dbContactApproved.setValue(true);
                            dbUserApproved.setValue(true);
                            // The contact itself is removed, as a load-more may have reloaded the
                            // list since the dialog opened.
                            contacts.remove(contact);
                            acceptAdapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "You Added " + contact.getName() + " list your friend", Toast.LENGTH_LONG).show();
                            isAccept = true;
                        }
                    });
                }
            });
            builder.setNegativeButton("Cancel", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }


    @Override
    public void setCancel(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove invitation");
        builder.setMessage("Would you like remove invitation?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Contact contact = contacts.get(position);
                DatabaseReference mDBFriends = mDataBaseUsers.child(Constaints.USERID).child("friends").child("pending").child(contact.getId().trim());
                mDBFriends.removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            Toast.makeText(getApplicationContext(), "Could not remove invitation", Toast.LENGTH_LONG).show();
                            return;
                        }
                        contacts.remove(contact);
                        acceptAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "You removed invitation from " + contact.getName(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering here and unregistering in onPause keeps the two calls paired; unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pendingQuery is always set by then, because initView, called from onCreate, runs
        // getAcceptFriends.
        pendingQuery.removeEventListener(pendingListener);
    }

    /**
     * Starts or widens the pending-invitations query. Each delivered child key triggers a one-time
     * read of users/<key>, whose Contact is appended as that read finishes.
     */
    public void getAcceptFriends() {
        progressBar.setVisibility(View.GONE);
        // For example, the first call makes page 1 and the first load-more makes it 2, so the
        // reload limit is 2 * 20 = 40.
        page = page + 1;
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                progressBarBottom.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBarBottom.setVisibility(View.GONE);

                if (dataSnapshot.getKey() == null) {
                    progressBar.setVisibility(View.GONE);
                    tvNoFriend.setVisibility(View.VISIBLE);

                } else {
                    // Every delivered child overwrites lastKey, so after a page it holds the key
                    // of the last child received.
                    lastKey = dataSnapshot.getKey();

                    DatabaseReference db = mDataBaseUsers.child(lastKey);

                    // The user's node is read once, so a later change to it adds no second row.
                    db.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            progressBarBottom.setVisibility(View.GONE);
                            Contact contact = dataSnapshot.getValue(Contact.class);
                            // A missing user node deserializes to null and adds no row.
                            if (contact != null) {
                                tvNoFriend.setVisibility(View.GONE);
                                contacts.add(contact);
                                // The new contact is always appended, so its index is the last one
                                // in the list.
                                acceptAdapter.notifyItemInserted(contacts.size() - 1);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // Fires if the pending query itself is refused; the list is left as it is.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "Could not load invitations", Toast.LENGTH_LONG).show();
            }
        };
        // The earlier page's listener goes, so each load-more leaves one listener.
        if (pendingQuery != null)
            pendingQuery.removeEventListener(pendingListener);
        pendingListener = childEventListener;
        if (lastKey != null) {
            // The wider query delivers the earlier children again, so the list is emptied first to
            // avoid duplicate rows.
            contacts.clear();
            acceptAdapter.notifyDataSetChanged();
            // For example, after 20 children on page 1, page 2 asks for up to 40 children ending
            // at lastKey.
            pendingQuery = mDataBaseUsers.child(Constaints.USERID).child("friends").child("pending").endAt(lastKey).limitToLast(page * QUERY_LIMIT);
            pendingQuery.addChildEventListener(childEventListener);
        } else {
            // First call: the last QUERY_LIMIT (20) pending children, with no end bound.
            pendingQuery = mDataBaseUsers.child(Constaints.USERID).child("friends").child("pending").limitToLast(QUERY_LIMIT);
            pendingQuery.addChildEventListener(childEventListener);
        }
    }

    /**
     * Reacts to connectivity broadcasts by showing the offline banner, and hiding the top spinner,
     * only while isOnline reports false.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DetectorNetwork network = new DetectorNetwork(context);
            boolean isOnline = network.isOnline(context);
            if (isOnline) {
                tvNetwork.setVisibility(View.GONE);
            } else {
                tvNetwork.setVisibility(View.VISIBLE);
                if (progressBar.isShown())
                    progressBar.setVisibility(View.GONE);
            }
        }
    }
}
