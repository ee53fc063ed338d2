/* Stand-in for Firebase Storage (not served here): files are kept in a local folder under the app's files dir
 * (see StorageReference.putFile). */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the storage tree. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
