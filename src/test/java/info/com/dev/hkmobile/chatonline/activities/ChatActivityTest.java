/*
 * Robolectric tests for the chat screen: one signed-in user chats with one contact whose
 * conversation lives under a fixed key in an in-memory database. Messages are written through
 * MessageSource or by the screen's send and like buttons, read back with a single-value listener
 * and checked in the recycler rows. The main looper is drained after each write so database events
 * reach the screen. Presence is driven by writing status and last-seen time through the Firebase
 * client. The offline minute ticker is observed through the subtitle and by scanning live thread
 * stacks.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MemoryTree;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.TestSupport;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.models.Message;
import info.com.dev.hkmobile.chatonline.utils.Constaints;
import info.com.dev.hkmobile.chatonline.utils.MessageSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as "ann", chatting with contact "bob": conversation "-annbob". */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Tests write messages under this key, and stored() reads the node at chats/ followed by it.
     */
    private static final String CONVERSATION = "-annbob";
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;

    @Before
    public void openChatWithBob() {
        // Clears the shared in-memory tree so that messages and presence from one test never reach
        // the next.
        MemoryTree.reset();
        // Sent messages carry this id as their sender, as the first test checks.
        Constaints.USERID = "ann";
        Constaints.CHECK_AUDIO = false;
        Contact bob = new Contact();
        bob.setId("bob");
        bob.setName("bob");
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("CHAT_USER", bob)).setup();
        activity = controller.get();
    }

    @After
    public void closeChat() {
        // Ends the screen's lifecycle so that an open screen does not outlive its test.
        controller.pause().stop().destroy();
    }

    @Test
    public void sendStoresTrimmedTextOnTheRightSkipsBlankInputAndLikeSendsThumbsUp() throws Exception {
        TextView field = (TextView) activity.findViewById(R.id.et_emojicon);
        // Whitespace-only input is dropped; the conversation node stays absent, so stored()
        // returns null.
        field.setText("   ");
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.idle();
        assertNull(stored());

        // The trailing space is trimmed in the stored text, and the input field is cleared after
        // sending.
        field.setText("hello ");
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.idle();
        assertEquals("", field.getText().toString());
        Map<String, Map<String, Object>> conversation = stored();
        assertEquals(1, conversation.size());
        Map<String, Object> hello = conversation.values().iterator().next();
        assertEquals("hello", hello.get("text"));
        assertEquals("ann", hello.get("sender"));
        assertEquals("hello", text(0));
        // The user's own messages show the right-hand avatar and hide the left one.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ic_avatar_right).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ic_avatar).getVisibility());

        startOfNextSecond();
        activity.findViewById(R.id.img_like).performClick();
        TestSupport.idle();
        // The like adds a second stored message and a second row, whose text is the escaped
        // character pair.
        assertEquals(2, stored().size());
        assertEquals("\ud83d\udc4d", text(1));
    }

    @Test
    public void messageFromBobShowsOnTheLeftAndRingsOnlyInTheSecondItWasSent() throws Exception {
        // Audio is on, and the create listener records every player so that rings can be counted.
        Constaints.CHECK_AUDIO = true;
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Gives empty media info for any data source, so the shadow player can prepare and start
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // A message dated an hour back shows on the left with no sound.
        send("bob", "earlier", new Date(System.currentTimeMillis() - 3600000));
        TestSupport.idle();
        assertEquals("earlier", text(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ic_avatar).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ic_avatar_right).getVisibility());
        assertTrue(players.isEmpty());

        // Aligning to a second boundary keeps this message's date and the screen's check within
        // one second, which is the case that rings.
        startOfNextSecond();
        send("bob", "hi ann", new Date());
        TestSupport.idle();
        assertEquals("hi ann", text(1));
        // Exactly one player is created, and it is left in the started state.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void longPressOkDeletesThatMessageAndDeleteAllEmptiesTheConversation() throws Exception {
        // Row 0 holds the user's earlier message and row 1 the contact's.
        send("ann", "first", new Date(System.currentTimeMillis() - 60000));
        send("bob", "second", new Date());
        TestSupport.idle();
        row(0).performLongClick();
        // Positive on the long-press dialog deletes only the pressed message, both in storage and
        // in the adapter.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals("second", stored().values().iterator().next().get("text"));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("second", text(0));

        row(0).performLongClick();
        // Negative deletes the whole conversation: the node is gone and the adapter is empty.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(stored());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void presenceShowsOfflineWithMinutesSinceLastSeenThenFollowsBobsOwnChatScreen() throws Exception {
        // The presence label stays hidden until the contact's online node is written.
        TextView presence = (TextView) activity.findViewById(R.id.tv_text_online);
        assertEquals(View.GONE, presence.getVisibility());
        // Last seen two minutes and half a second ago, so whole minutes since then read 2 for most
        // of the next minute.
        setPresence(false, System.currentTimeMillis() - 120500);
        assertEquals(View.VISIBLE, presence.getVisibility());
        assertEquals("Offline", presence.getText().toString());
        // Polls because the subtitle is set by a ticker running on a real thread, not at once.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2 Min".equals(subtitle());
            }
        });
        // A later offline update replaces the ticker instead of adding one.
        setPresence(false, System.currentTimeMillis() - 300500);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "5 Min".equals(subtitle());
            }
        });
        // Counted after more than a second, so the replaced ticker has had time to end.
        Thread.sleep(1100);
        assertEquals(1, tickers());

        // Bob, on this device, opens his chat with ann.
        Constaints.USERID = "bob";
        Contact ann = new Contact();
        ann.setId("ann");
        ann.setName("ann");
        // A second chat screen in the same process, built with the static id switched, stands for
        // the contact's device; its lifecycle writes the presence that the first screen follows.
        ActivityController<ChatActivity> bobsChat =
                Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("CHAT_USER", ann)).setup();
        TestSupport.idle();
        // Starting that screen marks the contact online: the label reads Online and the subtitle
        // Now.
        assertEquals("Online", presence.getText().toString());
        assertEquals("Now", subtitle());
        // Pausing it marks the contact offline again.
        bobsChat.pause();
        TestSupport.idle();
        assertEquals("Offline", presence.getText().toString());
        // Back online ends the offline tickers.
        bobsChat.resume();
        TestSupport.idle();
        assertEquals("Online", presence.getText().toString());
        // Restored so that later steps act as the original user.
        Constaints.USERID = "ann";

        // Ann leaves, so bob's chat ticks; once closed, it stops ticking and following ann.
        TextView bobsPresence = (TextView) bobsChat.get().findViewById(R.id.tv_text_online);
        // Pausing the first screen marks the original user offline, so the second screen shows
        // Offline and starts its ticker.
        controller.pause();
        TestSupport.idle();
        // The id is switched while tearing down so that the second screen closes as the contact.
        Constaints.USERID = "bob";
        bobsChat.pause().stop().destroy();
        Constaints.USERID = "ann";
        controller.resume();
        TestSupport.idle();
        // The closed screen keeps its last label. The one ticker left after the pause is the first
        // screen's, which is following the now-offline contact.
        assertEquals("Offline", bobsPresence.getText().toString());
        Thread.sleep(1100);
        assertEquals(1, tickers());
    }

    @Test
    public void emotionShowsEmojiPanelAaHidesItAndImageMessageShowsAsImage() throws Exception {
        View panel = activity.findViewById(R.id.frag_emojicons);
        // The emoji panel starts hidden; the emotion button shows it and the text button hides it
        // again.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.img_emotion).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.img_aa).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        Message image = new Message();
        image.setmDate(new Date());
        // A 4×4 bitmap is encoded by Constaints into the message's image field and saved as sent
        // by the contact.
        image.setImage(new Constaints().encodeBase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        MessageSource.saveImageMessage(image, CONVERSATION, "bob");
        // The image is decoded off the main thread, so the test polls until the only row shows its
        // image view; its text view is hidden by then.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list().getAdapter().getItemCount() == 1
                        && row(0).findViewById(R.id.img_icon).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_message).getVisibility());

        // A row recycled for a text message before its image is decoded stays a text row.
        send("bob", "text", new Date(System.currentTimeMillis() - 60000));
        TestSupport.idle();
        RecyclerView.Adapter adapter = list().getAdapter();
        // One holder is bound to the image at position 0 and straight away to the text at position
        // 1, so the image decode can finish after the rebind.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        // A fresh holder on the image row signals when decoding has finished; only then is the
        // recycled holder checked.
        final RecyclerView.ViewHolder next = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(next, 0);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.itemView.findViewById(R.id.img_icon).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.tv_message).getVisibility());
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.img_icon).getVisibility());
    }

    @Test
    public void menuItemOpensSettingsAndLocationButtonOpensMapOfBob() {
        shadowOf(activity).clickMenuItem(R.id.action_audio);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.img_location).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyLocationMap.class.getName(), map.getComponent().getClassName());
        // The map intent carries the chat contact as its serializable extra.
        assertEquals("bob", ((Contact) map.getSerializableExtra("USER_LOCATION")).getId());
    }

    private void send(String sender, String text, Date date) {
        Message message = new Message();
        message.setmDate(date);
        message.setmText(text);
        MessageSource.saveMessage(message, CONVERSATION, sender);
    }

    /** Offline ticker threads alive in this process. */
    private static int tickers() {
        // Every matching run frame of a ChatActivity inner or anonymous class counts, so a thread
        // with two such frames counts twice.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(ChatActivity.class.getName() + "$") && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Writes status and timeout into the contact's online node, then drains the looper so the
     * screen's listener runs.
     */
    private void setPresence(boolean online, long timeout) {
        Map<String, Object> presence = new HashMap<String, Object>();
        presence.put("status", online);
        presence.put("timeout", timeout);
        new Firebase("https://chat-app.example/online/bob").setValue(presence);
        TestSupport.idle();
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    /** Sleeps into the next whole second, so what follows runs well within one second. */
    private static void startOfNextSecond() throws InterruptedException {
        // For example, if the current time ends in 300 ms, this sleeps 700 ms.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> stored() {
        // Filled during idle; for a missing node the snapshot value is null, which the tests read
        // as nothing stored.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("chats/" + CONVERSATION)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestSupport.idle();
        return (Map<String, Map<String, Object>>) value[0];
    }

    private String subtitle() {
        // String.valueOf turns a null subtitle into "null", so the comparisons never throw.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_message_list);
    }

    private View row(int position) {
        // The position must be bound and attached; otherwise the lookup returns null.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_message)).getText().toString();
    }
}
