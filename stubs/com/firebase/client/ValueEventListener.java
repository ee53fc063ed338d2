/* Stand-in for the older Firebase client (com.firebase.client): value listener. */
package com.firebase.client;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called here: the in-memory tree refuses no read. */
    void onCancelled(FirebaseError firebaseError);
}
