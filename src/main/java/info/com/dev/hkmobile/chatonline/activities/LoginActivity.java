/*
 * Signs the user in with Firebase email/password authentication and keeps the session in
 * DBSharedPreferences. onCreate first loads the audio flag into Constaints. If a session is
 * stored, it puts the saved user id into Constaints.USERID and finishes before any layout is set.
 * Otherwise the button handler checks the input and the connection, then calls signIn. On success,
 * signIn writes the uid to memory and stores the logged flag, uid, email and username before
 * finishing.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

/**
 * Signs the user in with username and password. A stored session is restored without asking.
 * The screen closes after sign-in.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Appended to the typed username to form the sign-in address, so "user1" signs in as "user1" +
     * EMAIL_DOMAIN.
     */
    private static final String EMAIL_DOMAIN = "@chatapp.example";

    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    private DBSharedPreferences dbSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbSharedPreferences = new DBSharedPreferences(this);
        // Read before the session check, so the audio flag is set on both paths, including the one
        // that finishes at once.
        Constaints.CHECK_AUDIO = dbSharedPreferences.getAudio();

        // A stored session only needs the user id back in memory.
        if (dbSharedPreferences.getLogged()) {
            Constaints.USERID = dbSharedPreferences.getUserID();
            // Finishing before setContentView means the login layout is never inflated when a
            // session is stored.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
    }

    private void initView() {
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the username is trimmed; the password is used exactly as typed, so leading
                // and trailing spaces count.
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString();
                // Empty fields are rejected before the network check, so no request is sent for
                // them. A password made only of spaces is not empty and passes.
                if (username.equals("") || password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter username and password", Toast.LENGTH_LONG).show();
                    return;
                }
                DetectorNetwork detectorNetwork = new DetectorNetwork(LoginActivity.this);
                if (!detectorNetwork.isOnline(LoginActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Please connect to internet or wifi", Toast.LENGTH_LONG).show();
                    return;
                }
                signIn(username, password);
            }
        });
    }

    /**
     * The account's address is the username in the app's address form, as the friend search
     * looks it up.
     */
    private void signIn(final String username, String password) {
        final String email = username + EMAIL_DOMAIN;
        // Shown while the auth call runs; onComplete hides it on both success and failure.
        progressBar.setVisibility(View.VISIBLE);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        progressBar.setVisibility(View.GONE);
                        // The uid goes both to memory and to preferences, so a later launch takes
                        // the stored-session path in onCreate.
                        if (task.isSuccessful()) {
                            String uid = task.getResult().getUser().getUid();
                            Constaints.USERID = uid;
                            dbSharedPreferences.setLogged(true);
                            dbSharedPreferences.setUserID(uid);
                            dbSharedPreferences.setEmail(email);
                            dbSharedPreferences.setUsername(username);
                            finish();
                        } else {
                            // The failure message is shown as Firebase gives it, and the screen
                            // stays open for another try.
                            Toast.makeText(getApplicationContext(), "Sign-in failed: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
