/* Stand-in for the Firebase Realtime Database client (not served here): value listener. */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called here: the in-memory tree refuses no read. */
    void onCancelled(DatabaseError databaseError);
}
