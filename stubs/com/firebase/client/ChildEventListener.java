/* Stand-in for the older Firebase client (com.firebase.client): child listener. */
package com.firebase.client;

/** previousChildName is the key before this child in key order, null for the first. */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    /** Never called here. */
    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    /** Never called here: the in-memory tree refuses no read. */
    void onCancelled(FirebaseError firebaseError);
}
