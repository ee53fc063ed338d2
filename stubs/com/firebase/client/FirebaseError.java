/* Stand-in for the older Firebase client (com.firebase.client): the error type of its callbacks.
 * The in-memory tree refuses nothing, so no instance is ever made: callbacks get null. */
package com.firebase.client;

public class FirebaseError {

    private FirebaseError() {
    }
}
