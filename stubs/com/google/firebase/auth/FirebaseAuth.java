/* Stand-in for Firebase Authentication (not served here): it keeps no accounts; any address with a non-empty
 * password signs in, and the user id is the address's part before "@". Answers are real gms Tasks, so listeners
 * run on the main thread. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (password.isEmpty()) {
            source.setException(new IllegalArgumentException("The password is empty"));
        } else {
            int at = email.indexOf('@');
            source.setResult(new AuthResult(new FirebaseUser(at < 0 ? email : email.substring(0, at))));
        }
        return source.getTask();
    }
}
