/*
 * Lets the user search the "users" node of the Firebase Realtime Database for other people and
 * send them friend invitations. A search from the button or the keyboard action calls
 * searchFriends. It runs an email-prefix query for numeric input and a name-prefix query
 * otherwise, and falls back to searchByUserName when the name query finds nothing. Each result
 * callback clears and refills the shared contacts list, drops the record keyed by
 * Constaints.USERID and refreshes the adapter. Tapping a result reaches setOnClick through the
 * adapter's callback interface, which writes a pending invitation under the chosen user.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.ContactFriendAdapter;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

import java.util.ArrayList;

public class InviteFriendsActivity extends AppCompatActivity implements ContactFriendAdapter.SetOnclickAddFriend {
    private ContactFriendAdapter contactFriendAdapter;
    private ProgressBar progressBar;
    private TextView tvNotify;
    private RecyclerView recyclerInvite;
    private ImageButton btnSearch;
    private EditText etSearch;
    private Toolbar toolbar;
    /**
     * The list the adapter is constructed with. Each query callback clears it first, so it holds
     * only the latest search's results, and setOnClick indexes into it by row position.
     */
    private ArrayList<Contact> contacts;
    /**
     * Reference to the "users" node. Both queries and the invitation path are built from it, and
     * the adapter receives it too.
     */
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initView();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tvNotify = (TextView) findViewById(R.id.tv_notify);
        recyclerInvite = (RecyclerView) findViewById(R.id.recycler_invite);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        contacts = new ArrayList<>();

        // Users are children of "users" keyed by their id. That key is later copied into each
        // Contact with setId.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
        contactFriendAdapter = new ContactFriendAdapter(this, contacts, mDatabase, this);
        recyclerInvite.setHasFixedSize(true);
        recyclerInvite.setLayoutManager(new LinearLayoutManager(InviteFriendsActivity.this));
        recyclerInvite.setAdapter(contactFriendAdapter);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline tap only shows a toast and leaves
                // the current results untouched.
                DetectorNetwork detectorNetwork = new DetectorNetwork(getApplicationContext());
                if (!detectorNetwork.isOnline(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Please connect to internet or wifi", Toast.LENGTH_LONG).show();
                } else {
                    tvNotify.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Input is trimmed and lowercased, so "  Anna " becomes "anna". Database
                    // string ordering is case-sensitive, so the name query then matches stored
                    // names that begin with "anna" but not "Anna".
                    String name = etSearch.getText().toString().trim().toLowerCase();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                    // Empty input, including input that was only spaces, runs no query. It clears
                    // any earlier results so the list matches the empty search box.
                    if (name.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter a name", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        contacts.clear();
                        contactFriendAdapter.notifyDataSetChanged();
                    } else {
                        searchFriends(name);
                    }
                }
            }
        });

        // Runs for any editor action, whatever its actionId. Unlike the button, it does not check
        // connectivity first.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true tells the framework the action was consumed. For empty input
                // false is returned, which leaves the action's default handling in place.
                boolean isEnterClick = false;
                tvNotify.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                String name = etSearch.getText().toString().trim().toLowerCase();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                if (name.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter a name", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    contacts.clear();
                    contactFriendAdapter.notifyDataSetChanged();
                } else {
                    searchFriends(name);
                    isEnterClick = true;
                }
                return isEnterClick;
            }
        });
    }

    private void searchByUserName(final String name) {
        Query query = mDatabase.orderByChild("email").startAt(name + "@chatapp.example").endAt(name + "@chatapp.example" + "\uf8ff");
        // A single-value listener reads the matching snapshot once and then detaches, so later
        // database changes do not alter the shown results.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                contacts.clear();
                try {
                    if (dataSnapshot.hasChildren()) {
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            Contact contact = data.getValue(Contact.class);
                            // The id comes from the child's key rather than its fields. setOnClick
                            // later uses it to build the invitation path.
                            contact.setId(data.getKey());
                            if (contact != null) {
                                contacts.add(contact);
                                // The record keyed by Constaints.USERID is added and then removed
                                // at once, so that id never appears in the results.
                                if (data.getKey().equals(Constaints.USERID)) {
                                    contacts.remove(contact);
                                }
                            }
                        }
                        contactFriendAdapter.notifyDataSetChanged();
                    } else {
                        tvNotify.setVisibility(View.VISIBLE);
                        contactFriendAdapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the progress bar is hidden, and the list keeps whatever
                // it held before.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Public entry point for both search triggers. Input that passes isNumber, such as
     * "0912345678", is treated as the local part of an email and queried the same way
     * searchByUserName does. Anything else is matched as a prefix of the "name" child and, when
     * nothing matches, retried by email.
     */
    public void searchFriends(final String name) {
        if (isNumber(name)) {
            Query query = mDatabase.orderByChild("email").startAt(name + "@chatapp.example").endAt(name + "@chatapp.example" + "\uf8ff");
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    contacts.clear();
                    try {
                        if (dataSnapshot.hasChildren()) {
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                Contact contact = data.getValue(Contact.class);
                                contact.setId(data.getKey());
                                if (contact != null) {
                                    contacts.add(contact);
                                    if (data.getKey().equals(Constaints.USERID)) {
                                        contacts.remove(contact);
                                    }
                                }
                            }
                            contactFriendAdapter.notifyDataSetChanged();
                        } else {
                            tvNotify.setVisibility(View.VISIBLE);
                            contactFriendAdapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Query query = mDatabase.orderByChild("name").startAt(name).endAt(name + "\uf8ff");
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    contacts.clear();
                    try {
                        if (dataSnapshot.hasChildren()) {
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                Contact contact = data.getValue(Contact.class);
                                contact.setId(data.getKey());
                                if (contact != null) {
                                    contacts.add(contact);
                                    if (data.getKey().equals(Constaints.USERID)) {
                                        contacts.remove(contact);
                                    }
                                }
                            }
                            contactFriendAdapter.notifyDataSetChanged();
                        } else {
                            // With no name match this falls back to the email search, which shows
                            // tvNotify itself if that also finds nothing. The cleared list is shown
                            // meanwhile.
                            contactFriendAdapter.notifyDataSetChanged();
                            searchByUserName(name);
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * True for an optional minus sign, then digits, then an optional dot followed by more digits.
     * "123", "-4" and "1.5" match, while "1.", "+1", "12a" and "" do not. String.matches requires
     * the whole string to match.
     */
    public boolean isNumber(String number) {
        String regex = "-?\\d+(\\.\\d+)?";
        return number.matches(regex);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home and back both report RESULT_OK to a caller that started this screen for a
                // result, whether or not any invitation was sent.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Called by the adapter with the tapped row's position, which indexes into contacts as the
     * last search filled it.
     */
    @Override
    public void setOnClick(int position) {
        DetectorNetwork detectorNetwork = new DetectorNetwork(getApplicationContext());
        if (!detectorNetwork.isOnline(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Please connect to internet or wifi", Toast.LENGTH_LONG).show();
        } else {
            final Contact contact = contacts.get(position);
            // Contacts already marked as friends only get a toast, and the database is not
            // touched.
            if (contact.getFriend()) {
                Toast.makeText(getApplicationContext(), "Is friend", Toast.LENGTH_LONG).show();
            } else {
                // The invitation is stored under the invited user's record at
                // friends/pending/<Constaints.USERID>, so each inviter has at most one entry per
                // user.
                final DatabaseReference mDBFriends = mDatabase.child(contact.getId()).child("friends").child("pending").child(Constaints.USERID);
                // The entry is read once before writing. If it is absent it is set to true, if it
                // is already true a toast says so, and if it is false nothing happens. Repeated
                // taps therefore never rewrite an existing entry.
                mDBFriends.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Boolean value = dataSnapshot.getValue(Boolean.class);
                        if (value == null) {
                            mDBFriends.setValue(true);
                        } else if (value) {
                            Toast.makeText(getApplicationContext(), "You has been invited", Toast.LENGTH_LONG).show();
                        }
                    }

                    // A failed read is ignored: no invitation is written and no message is shown.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }
}
