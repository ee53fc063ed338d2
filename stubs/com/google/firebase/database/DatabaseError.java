/* Stand-in for the Firebase Realtime Database client (not served here): the error type of its
 * callbacks. The in-memory tree refuses nothing, so no instance is ever made: callbacks get null. */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
