/* Stand-in for the older Firebase client (com.firebase.client; its real build completes writes only
 * once a server acknowledges them, and none can be had here). It delegates to the in-memory tree of
 * com.google.firebase.database, so both APIs share one tree. Written from this project's callers. */
package com.firebase.client;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MemoryTree;

import java.net.URI;

/** A location; new Firebase("https://host/a/b") is a/b, a bare host is the root. */
public class Firebase {

    public interface CompletionListener {
        void onComplete(FirebaseError firebaseError, Firebase firebase);
    }

    private final DatabaseReference ref;

    public Firebase(String url) {
        this(FirebaseDatabase.getInstance().getReference().child(URI.create(url).getPath()));
    }

    private Firebase(DatabaseReference ref) {
        this.ref = ref;
    }

    public Firebase child(String path) {
        return new Firebase(ref.child(path));
    }

    public String getKey() {
        return ref.getKey();
    }

    public void setValue(Object value) {
        ref.setValue(value);
    }

    public void removeValue(final CompletionListener listener) {
        ref.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The listener always gets a null error, whatever the in-memory removal reports.
                // The real client passes a FirebaseError when the server refuses the removal.
                listener.onComplete(null, Firebase.this);
            }
        });
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        MemoryTree.listen(ref, listener, new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                listener.onDataChange(new DataSnapshot(snapshot));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        MemoryTree.listen(ref, listener, null, new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previous) {
                listener.onChildAdded(new DataSnapshot(snapshot), previous);
            }

            @Override
            public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previous) {
                listener.onChildChanged(new DataSnapshot(snapshot), previous);
            }

            @Override
            public void onChildRemoved(com.google.firebase.database.DataSnapshot snapshot) {
                listener.onChildRemoved(new DataSnapshot(snapshot));
            }

            @Override
            public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }, false);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        MemoryTree.unlisten(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.unlisten(listener);
    }
}
