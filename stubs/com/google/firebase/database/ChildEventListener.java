/* Stand-in for the Firebase Realtime Database client (not served here): child listener. */
package com.google.firebase.database;

/** previousChildName is the key before this child in the listener's order, null for the first. */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    /** Never called here. */
    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    /** Never called here: the in-memory tree refuses no read. */
    void onCancelled(DatabaseError databaseError);
}
