/*
 * Runs a one-to-one chat with the contact passed in the launching intent. It builds a conversation
 * id from both user ids and subscribes to MessageSource under that id; each message that arrives
 * is appended to a list shown by the inner MessageAdapter, and outgoing text, a fixed emoji text
 * and camera or gallery images go back out through MessageSource. Alongside this it watches the
 * contact's Firebase presence node to show an online badge or a last-seen subtitle, which a ticker
 * thread refreshes every second, and it writes the user's own presence in onResume and onPause. A
 * NetworkChangeReceiver, registered only between onResume and onPause, shows or hides a network
 * banner. onCreate sets contact, mRecipient, convoId, listener and userRef, and the callbacks and
 * onDestroy all rely on those fields.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.squareup.picasso.Picasso;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.models.Message;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.Constaints;
import info.com.dev.hkmobile.chatonline.utils.MessageSource;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The activity itself receives the clicks of the bottom icons and the send button, the message
 * callbacks from MessageSource, and the emoji and backspace events from the emoji fragment.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, MessageSource.MessageCallbacks ,EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Request code for the runtime camera permission, matched in onRequestPermissionsResult. It
     * differs from CAMERA_REQUEST_CODE, which tags the result of the capture activity.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final String TAG = "ChatActivity";
    private static final String USER_EXTRA = "USER";


    private EmojiconEditText etNewMessage;
    private RecyclerView recyclerMessage;
    /**
     * Contact id, one of the three parts sorted into convoId.
     */
    private String mRecipient;
    /**
     * One list instance shared with MessageAdapter. onMessageAdded appends to it and the delete
     * callbacks remove from it, so the adapter sees each change once notifyDataSetChanged runs.
     */
    private ArrayList<Message> messages;
    private MessageAdapter mAdapter;
    private DBSharedPreferences dbSharedPreferences;
    private FrameLayout frameLayoutEmojicon;
    private Toolbar mToolbar;
    /**
     * Read from the "CHAT_USER" extra. It supplies the title, the presence path, the left-hand
     * avatar and the data for the location screen.
     */
    Contact contact;
    private NetworkChangeReceiver receiver;
    private Typeface typeface;
    private TextView tvNetwork;
    private Date mLastMessageDate = new Date();
    private ImageView imgCamera;
    private ImageView imgSelectImage;
    private ImageView imgEmotion;
    private ImageView imgAa;
    private TextView tvStatusOnline;
    private TextView tvTextOnline;
    /**
     * Volatile because the main thread writes it (presence callback, onDestroy) while the ticker
     * thread reads it on every pass.
     */
    volatile boolean offlineTicking;
    /**
     * The newest ticker thread. Each loop compares this field with itself, so a thread that has
     * been replaced stops on its next pass.
     */
    private volatile Thread ticker;
    private Firebase userRef;
    private ValueEventListener presenceListener;
    private MessageSource.MessagesListener listener;
    /**
     * Conversation key passed to every MessageSource call and used in the delete paths.
     */
    private String convoId;
    private ImageView imgLike;
    private ImageView imgLocation;
    private int isSound;
    /**
     * Tags the capture activity started by showCamera and requestCameraPermission, checked in
     * onActivityResult.
     */
    private final int CAMERA_REQUEST_CODE = 4;
    /**
     * Tags a gallery pick result, which onActivityResult turns into an image message.
     */
    private final int GALLERY_REQUEST = 1;
    /**
     * The user's own avatar URL from shared preferences, drawn next to the user's own messages.
     */
    private String imgContact;
    /**
     * Bitmaps behind the cached round avatars. Every row shares them, so each avatar is turned
     * into a drawable once and reused.
     */
    private Bitmap mBitmapRight;
    private Bitmap mBitmapLeft;
    /**
     * Image view in the activity layout. It serves as the Picasso target and the bitmap source for
     * the contact's avatar, and as scratch space for the placeholder bitmap.
     */
    private ImageView imgBitmapAvatarLeft;

    /**
     * Circular avatar drawables built once and then set on each row that needs them.
     */
    RoundedBitmapDrawable imageDrawableRight;
    RoundedBitmapDrawable imageDrawableLeft;
    /**
     * Both flags stay true until the first successful Picasso load for that side. After that, rows
     * reuse the cached drawable instead of loading again.
     */
    private boolean isLoadLeft = true;
    private boolean isLoadRight = true;


    /**
     * Splits on single spaces, upper-cases the first character of each word and lower-cases the
     * rest: "hELLO wORLD" becomes "Hello World". An empty string, or one that starts with a space,
     * has an empty first word and returns "".
     */
    private String capitalizer(String word) {

        String[] words = word.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * The order matters: the contact must be read before convoId is built, and the message
     * listener is attached before the presence listener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        frameLayoutEmojicon = (FrameLayout) findViewById(R.id.frag_emojicons);
        // The emoji panel stays hidden until the emotion icon is tapped.
        frameLayoutEmojicon.setVisibility(View.GONE);

        /* get screen network change*/

        tvNetwork = (TextView) findViewById(R.id.tv_network);
        // Created here but registered only in onResume, and unregistered in onPause.
        receiver = new NetworkChangeReceiver();
        tvStatusOnline = (TextView) findViewById(R.id.tv_status_online);
        tvTextOnline = (TextView) findViewById(R.id.tv_text_online);
        // Both status views stay hidden until a presence snapshot with data arrives.
        tvStatusOnline.setVisibility(View.GONE);
        tvTextOnline.setVisibility(View.GONE);
        imgBitmapAvatarLeft = (ImageView) findViewById(R.id.img_bitmap);
        dbSharedPreferences = new DBSharedPreferences(ChatActivity.this);


        // With no extras, contact and mRecipient stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contact = (Contact) bundle.getSerializable("CHAT_USER");
            mRecipient = contact.getId();
            imgContact = dbSharedPreferences.getImageContact();
        }


        // This same list object is handed to the adapter, so adding to it here or in
        // onMessageAdded is what the RecyclerView renders.
        messages = new ArrayList<Message>();
        mAdapter = new MessageAdapter(messages);
        recyclerMessage = (RecyclerView) findViewById(R.id.recycler_message_list);

        // Declares that content changes never change the RecyclerView's own size, which lets it
        // skip a relayout on each update.
        recyclerMessage.setHasFixedSize(true);
        recyclerMessage.setLayoutManager(new LinearLayoutManager(this));
        recyclerMessage.setAdapter(mAdapter);
        imgCamera = (ImageView) findViewById(R.id.img_camera);
        imgSelectImage = (ImageView) findViewById(R.id.img_select_image);
        imgEmotion = (ImageView) findViewById(R.id.img_emotion);
        imgAa = (ImageView) findViewById(R.id.img_aa);
        etNewMessage = (EmojiconEditText) findViewById(R.id.et_emojicon);
        etNewMessage.setTypeface(typeface);
        ImageView btnSend = (ImageView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        // Sorting makes both participants build the same key. For ids that start with a letter or
        // digit, "-" sorts first, so user "xyz" with contact "abc" gives "-", "abc", "xyz", which
        // yields "-abcxyz", the same result the other side gets.
        String[] ids = {Constaints.USERID + "", "-", mRecipient};
        Arrays.sort(ids);
        convoId = ids[0] + ids[1] + ids[2];
        // Keeps the returned handle so onDestroy can pass it to MessageSource.stop.
        listener = MessageSource.addMessageListener(convoId, this);
        recyclerMessage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The bottom edge moves up when the list shrinks, for example when the soft
                // keyboard opens. After 100 ms the list scrolls to the end so the newest message
                // stays visible.
                if (bottom < oldBottom) {
                    recyclerMessage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // scroll
                            recyclerMessage.smoothScrollToPosition(recyclerMessage.getAdapter().getItemCount());
                        }
                    }, 100);
                }
            }
        });
        imgLike = (ImageView) findViewById(R.id.img_like);
        imgLocation = (ImageView) findViewById(R.id.img_location);
        imgLocation.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgEmotion.setOnClickListener(this);
        imgSelectImage.setOnClickListener(this);
        imgAa.setOnClickListener(this);
        imgLike.setOnClickListener(this);

        // Puts the emoji grid into the hidden frame now, so showing it later only needs a
        // visibility change.
        setEmojiconFragment(true);

        etNewMessage.setUseSystemDefault(true);
        // The contact name is the action bar title, and the presence code fills in the subtitle.
        setTitle(contact.getName());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setBackgroundColor(Color.parseColor("#009687"));
        // Reference to the contact's presence node, the node setPresence writes on the contact's
        // own device.
        userRef = new Firebase("https://chat-app.example/online/" + contact.getId());
        // The returned listener is kept so onDestroy can remove it from userRef.
        presenceListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node holds "status" and, when offline, "timeout" in epoch milliseconds, as
                // setPresence writes it. When the node is absent the map is null and nothing
                // changes.
                Map<String, String> map = dataSnapshot.getValue(Map.class);
                if (map != null) {
                    tvStatusOnline.setVisibility(View.VISIBLE);
                    tvTextOnline.setVisibility(View.VISIBLE);
                    Object object = map.get("status");
                    // Unboxing needs "status" to be present as a Boolean.
                    boolean status = (Boolean) object;
                    Object timeoutObject = map.get("timeout");
                    // Only the offline branch parses this. Online snapshots have no "timeout", so
                    // the string is "null" there and goes unused.
                    final String timeout = String.valueOf(timeoutObject);

                    if (status) {
                        // Clearing the flag makes any running ticker exit its loop on its next
                        // check.
                        offlineTicking = false;
                        // Option 1 sets the subtitle to "Now" through the toolbar's message queue.
                        customizeToolbar("Now", 1);
                        tvTextOnline.setText("Online");
                        tvTextOnline.setTextColor(Color.parseColor("#66cc00"));
                        // Lollipop and later use the themed getDrawable overload. Older versions
                        // use the single-argument one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tvStatusOnline.setBackground(getResources().getDrawable(R.drawable.shape_online, getApplicationContext().getTheme()));
                        } else {
                            tvStatusOnline.setBackground(getResources().getDrawable(R.drawable.shape_online));
                        }
                    } else {
                        tvTextOnline.setText("Offline");
                        tvTextOnline.setTextColor(Color.parseColor("#98000000"));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tvStatusOnline.setBackground(getResources().getDrawable(R.drawable.shape_offline, getApplicationContext().getTheme()));
                        } else {
                            tvStatusOnline.setBackground(getResources().getDrawable(R.drawable.shape_offline));
                        }
                        // Every offline update starts a ticker thread that replaces the last one. It
                        // ends once replaced, when a later update reports status true, or when the
                        // activity is destroyed.
                        offlineTicking = true;

                        ticker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs while offline is still reported and this thread is
                                    // still the current ticker.
                                    while (offlineTicking && ticker == Thread.currentThread()) {
                                        // Elapsed time is recomputed on every pass, so the
                                        // subtitle moves from seconds to minutes to hours while
                                        // the screen stays open.
                                        customizeToolbar(getTimeToolbar(Long.valueOf(timeout)), 2);
                                        // Roughly one refresh per second, matching the finest unit
                                        // getTimeToolbar shows.
                                        Thread.sleep(999);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        ticker.start();
                    }
                }
            }

            // Cancellation is ignored, and the status views keep their last state.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }



    /**
     * Turns the time since timeout into one coarse unit with floor division. 90 minutes (5,400,000
     * ms) gives "1 Hour" and 150,000 ms gives "2 Min". The comparisons are strict, so exactly
     * 60,000 ms gives "60 Sec". More than a day, one second or less, and a future timeout all give
     * "".
     */
    public String getTimeToolbar(long timeout) {
        long current = System.currentTimeMillis();
        if (current - timeout > 86400000) {
            return "";
        } else if (current - timeout > 3600000) {
            long hour = TimeUnit.MILLISECONDS.toHours(current - timeout);
            return hour + " Hour";
        } else if (current - timeout > 60000) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(current - timeout);
            return minutes + " Min";
        } else if (current - timeout > 1000) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(current - timeout);
            return seconds + " Sec";
        } else {
            return "";
        }

    }

    /**
     * Replaces whatever fragment the emoji frame holds with a new EmojiconsFragment, passing the
     * flag on to it.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frag_emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Hands the chosen emoji to the library helper, which inserts it into the message box.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(etNewMessage, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Lets the library helper delete from the message box as the emoji panel's backspace key.
        EmojiconsFragment.backspace(etNewMessage);
    }

    /**
     * Launches image capture when the camera permission is granted. Otherwise it goes through
     * requestCameraPermission, and the grant callback calls this method again.
     */
    public void showCamera() {

        if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for REQUEST_CAMERA re-enters showCamera, which now finds the permission
        // granted. Denials and other codes do nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        }
    }

    private void requestCameraPermission() {
        // When the system says a rationale should be shown, a dialog explains the need first. OK
        // requests the permission and Cancel just closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ChatActivity.this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Camera permission is needed to show the camera");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            });
            builder.setNegativeButton("Cancel", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // The capture intent starts straight after the permission request, without waiting for
            // the user's answer. Any exception from starting it is ignored; once the user grants the
            // permission, onRequestPermissionsResult opens the camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } catch (Exception e) {
            }
        }
    }



    /**
     * Both branches encode the bitmap as Base64 through Constaints and save it as an image message
     * from the user. The local list is not touched here; it grows only when MessageSource delivers
     * the message to onMessageAdded.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // With no output URI given, the capture activity returns a small bitmap in the "data"
            // extra.
            Bitmap mImageBitmap = (Bitmap) data.getExtras().get("data");
            Constaints constaints = new Constaints();
            String imgBitmap = constaints.encodeBase64(mImageBitmap);
            Message message = new Message();
            message.setmDate(new Date());
            message.setmSender(Constaints.USERID);
            message.setImage(imgBitmap);
            MessageSource.saveImageMessage(message, convoId, Constaints.USERID);
            recyclerMessage.smoothScrollToPosition(recyclerMessage.getAdapter().getItemCount());
        }
        // A gallery pick returns a content URI, which is loaded at full size. An IOException is
        // logged and nothing is sent.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                Constaints constaints = new Constaints();
                String imgBitmap = constaints.encodeBase64(bitmap);
                Message message = new Message();
                message.setmDate(new Date());
                message.setmSender(Constaints.USERID);
                message.setImage(imgBitmap);
                MessageSource.saveImageMessage(message, convoId, Constaints.USERID);
                recyclerMessage.smoothScrollToPosition(recyclerMessage.getAdapter().getItemCount());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posting to the toolbar runs the subtitle change on the UI thread, which lets the ticker
     * thread call this method. Options 1 and 2 behave the same, and any other value is ignored.
     */
    public void customizeToolbar(final String subTitle, int option) {
        if (option == 1) {
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setSubtitle(subTitle);
                }
            });
        } else if (option == 2) {
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setSubtitle(subTitle);
                }
            });
        }
    }

    /**
     * Returns whether the input method actually hid the keyboard for the message box's window.
     */
    public boolean hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(etNewMessage.getWindowToken(), 0);
    }


    /**
     * MessageSource calls this for every message in the conversation. Messages loaded from history
     * carry older ids, so only a message stamped in the current second can trigger the alert
     * below.
     */
    public void onMessageAdded(Message message) {
        messages.add(message);
        // The alert plays only when the message id equals the current time in this pattern, the
        // sender is someone else, and CHECK_AUDIO is set. MessageSource keys each message by its
        // send time in the same pattern: 2:05:09 on a given day formats as that date followed by
        // "020509".
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeSend = sDateFormat.format(new Date());
        if (timeSend.equals(message.getId())) {
            if (Constaints.CHECK_AUDIO && !message.getmSender().equals(Constaints.USERID)) {
                // The player is stopped and released on the main thread two seconds after it
                // starts, whether or not the clip has finished.
                final MediaPlayer mediaPlayer = MediaPlayer.create(ChatActivity.this, R.raw.new_unique_message);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }, 2000);
            }
        }
        // Rebinds every row, which also runs the avatar and image-decoding logic for each one
        // again.
        mAdapter.notifyDataSetChanged();
        recyclerMessage.smoothScrollToPosition(recyclerMessage.getAdapter().getItemCount());

    }


    /**
     * Detaches both Firebase listeners. Clearing the flag ends the ticker within about one sleep
     * interval.
     */
    protected void onDestroy() {
        super.onDestroy();
        MessageSource.stop(listener);
        userRef.removeEventListener(presenceListener);
        offlineTicking = false;
    }


    /**
     * Paired with onPause: the receiver is registered here and unregistered there, and keeping
     * that pairing avoids unregistering a receiver that is not registered. The user is also marked
     * online while this screen is in front.
     */
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
        setPresence(true);
    }


    /**
     * Unregisters the network receiver and marks the user offline, which stamps the last-seen time
     * the contact's screen counts from.
     */
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        setPresence(false);
    }

    /**
     * Writes the user's own presence node, the one the contact's chat screen watches: online while
     * this screen is in front, else offline with the last-seen time.
     */
    private void setPresence(boolean status) {
        Map<String, Object> presence = new HashMap<String, Object>();
        presence.put("status", status);
        // An online write carries no "timeout", and setValue replaces the whole node, so an
        // earlier last-seen time is dropped while the user is online.
        if (!status) {
            presence.put("timeout", System.currentTimeMillis());
        }
        new Firebase("https://chat-app.example/online/" + Constaints.USERID).setValue(presence);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat,menu);
        return true;
    }

    /**
     * Up closes the screen and the audio item opens SettingsActivity. Every item, known or not,
     * reports that it was handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_audio:
                Intent intent = new Intent(ChatActivity.this,SettingsActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Dispatches on the id of the tapped view.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_camera:
                // The camera icon hides the emoji panel and shows a notice without starting any
                // capture.
                frameLayoutEmojicon.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"We are buiding,please update new version",Toast.LENGTH_LONG).show();
                break;
            case R.id.img_aa:
                frameLayoutEmojicon.setVisibility(View.GONE);
                break;
            // Hands the contact to the map screen under the "USER_LOCATION" key.
            case R.id.img_location:
                Intent intent = new Intent(ChatActivity.this, MyLocationMap.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER_LOCATION", contact);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The emoji panel is shown and the keyboard hidden, so the panel takes the keyboard's
            // place.
            case R.id.img_emotion:
                frameLayoutEmojicon.setVisibility(View.VISIBLE);
                hideSoftInput();
                break;
            case R.id.img_select_image:
                Toast.makeText(getApplicationContext(),"We are buiding,please update new version",Toast.LENGTH_LONG).show();
                break;
            // Sends a fixed emoji text at once, with no input check.
            case R.id.img_like:
                Message message = new Message();
                message.setmDate(new Date());
                message.setmText("\ud83d\udc4d");
                message.setmSender(Constaints.USERID);
                MessageSource.saveMessage(message, convoId, Constaints.USERID);
                recyclerMessage.smoothScrollToPosition(recyclerMessage.getAdapter().getItemCount());
                break;
            case R.id.btn_send:
                // The text is trimmed first, so whitespace-only input counts as empty and is not
                // sent. The box is cleared before the save call.
                String newMessage = etNewMessage.getText().toString().trim();
                if (checkInput(newMessage)) {
                    etNewMessage.setText("");
                    Message messge = new Message();
                    messge.setmDate(new Date());
                    messge.setmText(newMessage);
                    messge.setmSender(Constaints.USERID);
                    MessageSource.saveMessage(messge, convoId, Constaints.USERID);
                    recyclerMessage.smoothScrollToPosition(recyclerMessage.getAdapter().getItemCount());
                }
                break;
        }
    }


    /**
     * True for any non-empty string. Callers pass text that is already trimmed.
     */
    private boolean checkInput(String input) {
        return !input.equals("");
    }

    /**
     * Binds each message to a row: the user's own messages on the right, the contact's on the
     * left. It draws the round avatars from the activity's cached drawables and hands image
     * messages to DecodeImageTask.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

        private ArrayList<Message> messages;
        private Typeface typeface;

        public MessageAdapter(ArrayList<Message> messages) {
            this.messages = messages;
            // The font is loaded from assets once per adapter, not once per row.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        }

        /**
         * Inflates a fresh row without attaching it, since the RecyclerView attaches it itself.
         */
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_chat, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Own messages are drawn on the right with a white text colour. The contact's messages are
         * drawn on the left with black text. Image messages are filled in later by DecodeImageTask.
         */
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final Message message = messages.get(position);
            int sdk = Build.VERSION.SDK_INT;
            // Clearing the link makes any decode task still running for an earlier message on this
            // recycled holder fail its check in onPostExecute. A new task created below sets the
            // link again.
            holder.task = null;
            // The sender id alone decides whether the row is drawn as the user's own or the
            // contact's.
            if (message.getmSender().equals(Constaints.USERID)) {
                if (message.getImage() != null) {
                    new DecodeImageTask(holder).execute(message.getImage());
                }else {
                    holder.tvMessage.setVisibility(View.VISIBLE);
                    holder.tvMessage.setText(message.getmText());
                    holder.imgIcon.setVisibility(View.GONE);
                }

                // With an avatar URL, Picasso loads it until one load succeeds. After that each
                // row reuses imageDrawableRight.
                if (imgContact != null && !imgContact.equals("")) {
                    if (isLoadRight){
                        Picasso.with(getApplicationContext()).load(imgContact).placeholder(R.drawable.account_circle).into(holder.iconAvatarRight, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Turns the loaded bitmap into a circular drawable, caches it for
                                // later rows and clears isLoadRight. Rows bound before this runs
                                // each start their own load.
                                mBitmapRight = ((BitmapDrawable) holder.iconAvatarRight.getDrawable()).getBitmap();
                                 imageDrawableRight = RoundedBitmapDrawableFactory.create(ChatActivity.this.getResources(), mBitmapRight);
                                imageDrawableRight.setCircular(true);
                                // The radius is half the larger side: a 120x100 bitmap gets 60.
                                imageDrawableRight.setCornerRadius(Math.max(mBitmapRight.getWidth(), mBitmapRight.getHeight()) / 2.0f);
                                holder.iconAvatarRight.setImageDrawable(imageDrawableRight);
                                isLoadRight = false;
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }else {
                        holder.iconAvatarRight.setImageDrawable(imageDrawableRight);
                    }

                } else {
                    // With no avatar URL, the placeholder is set on the activity's avatar view and
                    // its bitmap read back to build the round drawable.
                    imgBitmapAvatarLeft.setImageResource(R.drawable.account_circle);
                    mBitmapRight = ((BitmapDrawable) imgBitmapAvatarLeft.getDrawable()).getBitmap();
                    imageDrawableRight = RoundedBitmapDrawableFactory.create(ChatActivity.this.getResources(), mBitmapRight);
                    imageDrawableRight.setCircular(true);
                    imageDrawableRight.setCornerRadius(Math.max(mBitmapRight.getWidth(), mBitmapRight.getHeight()) / 2.0f);
                    holder.iconAvatarRight.setImageDrawable(imageDrawableRight);
                }
                // Own-message styling: right alignment, the right bubble background and white
                // text.
                holder.tvMessage.setGravity(Gravity.RIGHT);
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.tvMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_bg_chat_right));
                } else {
                    holder.tvMessage.setBackground(getResources().getDrawable(R.drawable.custom_bg_chat_right));
                }
                holder.tvMessage.setTextColor(Color.WHITE);
                holder.tvMessage.setTypeface(typeface);
                holder.iconAvatar.setVisibility(View.GONE);
                holder.iconAvatarRight.setVisibility(View.VISIBLE);
                holder.llMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                holder.llText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.tvMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_bg_chat_left));
                } else {
                    holder.tvMessage.setBackground(getResources().getDrawable(R.drawable.custom_bg_chat_left));
                }
                // The contact's avatar is loaded at 60x60 into the activity's avatar view, not
                // into the row. The row's own icon gets the drawable cached in imageDrawableLeft.
                if (contact.getImages() != null) {
                    if (isLoadLeft){
                        Picasso.with(getApplicationContext()).load(contact.getImages()).resize(60,60).placeholder(R.drawable.account_circle).into(imgBitmapAvatarLeft, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                                // Caches the round version of the loaded bitmap for every later
                                // left-hand row and clears isLoadLeft.
                                mBitmapLeft = ((BitmapDrawable) imgBitmapAvatarLeft.getDrawable()).getBitmap();
                                 imageDrawableLeft = RoundedBitmapDrawableFactory.create(ChatActivity.this.getResources(), mBitmapLeft);
                                imageDrawableLeft.setCircular(true);
                                imageDrawableLeft.setCornerRadius(Math.max(mBitmapLeft.getWidth(), mBitmapLeft.getHeight()) / 2.0f);
                                imgBitmapAvatarLeft.setImageDrawable(imageDrawableLeft);
                                isLoadLeft = false;
                            }

                            @Override
                            public void onError() {
                                // On failure, the view keeps the placeholder, which is read back
                                // and set again.
                                Bitmap bitmapError = ((BitmapDrawable) imgBitmapAvatarLeft.getDrawable()).getBitmap();
                                imgBitmapAvatarLeft.setImageBitmap(bitmapError);
                            }
                        });
                    }else {
                        holder.iconAvatar.setImageDrawable(imageDrawableLeft);
                    }

                } else {
                    // With no contact image, the round drawable is built from whatever the
                    // activity's avatar view shows at that moment.
                    mBitmapLeft = ((BitmapDrawable) imgBitmapAvatarLeft.getDrawable()).getBitmap();
                    imageDrawableLeft = RoundedBitmapDrawableFactory.create(ChatActivity.this.getResources(), mBitmapLeft);
                    imageDrawableLeft.setCircular(true);
                    imageDrawableLeft.setCornerRadius(Math.max(mBitmapLeft.getWidth(), mBitmapLeft.getHeight()) / 2.0f);
                }
                holder.tvMessage.setGravity(Gravity.LEFT);
                holder.tvMessage.setTypeface(typeface);
                // Rows bound before any drawable is cached get null here, which leaves their icon
                // empty until they are bound again.
                holder.iconAvatar.setImageDrawable(imageDrawableLeft);
                holder.iconAvatar.setVisibility(View.VISIBLE);
                holder.iconAvatarRight.setVisibility(View.GONE);
                // Same choice as on the right: an image is decoded in the background, otherwise
                // the text is shown and the image view hidden.
                if (message.getImage() != null) {
                    new DecodeImageTask(holder).execute(message.getImage());
                } else {
                    holder.tvMessage.setText(message.getmText());
                    holder.tvMessage.setVisibility(View.VISIBLE);
                    holder.imgIcon.setVisibility(View.GONE);
                }


                holder.tvMessage.setTextColor(Color.BLACK);
                holder.llMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.llText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

            // A long press offers to delete this one message, delete the whole conversation, or
            // cancel.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Firebase mRef = new Firebase("https://chat-app.example");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setTitle("Delete Message");
                    builder.setMessage("To delete this your message,click on OK.\nTo delete all message,click delete all.You and your friend will lose all message");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured when the row was bound, and reads the
                            // message before the request so the removal targets that object.
                            final Message message = messages.get(position);
                            String[] ids = {Constaints.USERID + "", "-", mRecipient};
                            Arrays.sort(ids);
                            // Recomputes the same key as onCreate, from the same two ids.
                            convoId = ids[0] + ids[1] + ids[2];
                            // The key of a child reference is its last path segment, which here is
                            // the message id.
                            String key = mRef.child(convoId).child(message.getId()).getKey();
                            // The local list changes only in the completion callback, and only when
                            // the server delete succeeded. The message itself is removed, as earlier
                            // deletes may have moved it from the index captured when this row was
                            // bound.
                            mRef.child("chats").child(convoId).child(key).removeValue(new Firebase.CompletionListener() {
                                @Override
                                public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                    if (firebaseError == null) {
                                        messages.remove(message);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                    builder.setNeutralButton("Cancel", null);
                    builder.setNegativeButton("Delete All", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The conversation key is rebuilt the same way as for a single delete.
                            Message message = messages.get(position);
                            String[] ids = {Constaints.USERID + "", "-", mRecipient};
                            Arrays.sort(ids);
                            convoId = ids[0] + ids[1] + ids[2];
                            // Removes the whole conversation node on the server, so both
                            // participants lose every message. Once that succeeds, the local list is
                            // cleared.
                            mRef.child("chats").child(convoId).removeValue(new Firebase.CompletionListener() {
                                @Override
                                public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                    if (firebaseError == null) {
                                        messages.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                    AlertDialog al = builder.create();
                    al.show();
                    return true;
                }
            });

        }


        /**
         * Reads the shared list directly, so its size reflects every add and delete.
         */
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Caches the row's views. The task field points to the newest DecodeImageTask started for
         * this holder.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconAvatar;
            private EmojiconTextView tvMessage;
            private ImageView iconAvatarRight;
            private LinearLayout llMessage;
            private LinearLayout llText;
            private ImageView imgIcon;
            private View mView;
            private DecodeImageTask task;

            public MyViewHolder(View itemView) {
                super(itemView);
                iconAvatar = (ImageView) itemView.findViewById(R.id.ic_avatar);
                tvMessage = (EmojiconTextView) itemView.findViewById(R.id.tv_message);
                iconAvatarRight = (ImageView) itemView.findViewById(R.id.ic_avatar_right);
                llMessage = (LinearLayout) itemView.findViewById(R.id.ll_message);
                llText = (LinearLayout) itemView.findViewById(R.id.ll_text);
                imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
                tvMessage.setUseSystemDefault(true);
                // The root view is kept so the long-press listener can be attached to the whole
                // row.
                mView = itemView;
            }
        }

        /**
         * Decodes a Base64 image off the main thread through Constaints. The constructor records
         * the task on its holder, so the latest task for a holder is the only one whose result is
         * shown.
         */
        class DecodeImageTask extends AsyncTask<String, Void, Bitmap> {
            private MyViewHolder holder;

            public DecodeImageTask(MyViewHolder holder) {
                this.holder = holder;
                holder.task = this;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                String imgEncode = params[0];
                // A null string, or any exception while decoding, returns null, and the row is
                // then left as it is.
                if (imgEncode != null) {
                    try {
                        Constaints constaints = new Constaints();
                        return constaints.decodeBase64(imgEncode);
                    } catch (Exception e) {

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Only a decoded bitmap swaps the row from text to image, and only while the row
                // still shows the message this task decodes.
                if (bitmap != null && holder.task == this) {
                    holder.imgIcon.setVisibility(View.VISIBLE);
                    final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(ChatActivity.this.getResources(), bitmap);
                    // The corners are rounded by one seventh of the larger side: a 140x100 bitmap
                    // gets a radius of 20.
                    dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 7.0f);
                    holder.imgIcon.setImageDrawable(dr);
                    holder.tvMessage.setVisibility(View.GONE);
                }
            }
        }


    }


    /**
     * Shows the network banner whenever a connectivity broadcast finds the device offline, and
     * hides it otherwise.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DetectorNetwork detectorNetwork = new DetectorNetwork(context);

            if (detectorNetwork.isOnline(context)) {
                tvNetwork.setVisibility(View.GONE);
            } else {
                tvNetwork.setVisibility(View.VISIBLE);

            }

        }
    }


}
