package info.com.dev.hkmobile.chatonline.utils;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import info.com.dev.hkmobile.chatonline.models.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat store of ChatActivity. A conversation lives at chats/<convoId>; each message is a map
 * with "sender", "date" (epoch ms) and either "text" or "image" (Base64 PNG), under a key that is
 * its send time as yyyyMMddHHmmss.
 */
public class MessageSource {
    private static final String BASE_URL = "https://chat-app.example";
    private static final String KEY_PATTERN = "yyyyMMddHHmmss";

    public interface MessageCallbacks {
        void onMessageAdded(Message message);
    }

    /**
     * Hands every message of one conversation, those already stored first, to its callbacks.
     */
    public static class MessagesListener implements ChildEventListener {
        private Firebase ref;
        private MessageCallbacks callbacks;

        MessagesListener(Firebase ref, MessageCallbacks callbacks) {
            this.ref = ref;
            this.callbacks = callbacks;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Map<String, Object> entry = (Map<String, Object>) dataSnapshot.getValue();
            Message message = new Message();
            message.setId(dataSnapshot.getKey());
            message.setmSender((String) entry.get("sender"));
            message.setmText((String) entry.get("text"));
            message.setImage((String) entry.get("image"));
            message.setmDate(new Date(((Number) entry.get("date")).longValue()));
            callbacks.onMessageAdded(message);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    }

    /**
     * The returned listener must be handed to stop once the messages are no longer wanted.
     */
    public static MessagesListener addMessageListener(String convoId, MessageCallbacks callbacks) {
        Firebase ref = new Firebase(BASE_URL).child("chats").child(convoId);
        MessagesListener listener = new MessagesListener(ref, callbacks);
        ref.addChildEventListener(listener);
        return listener;
    }

    public static void stop(MessagesListener listener) {
        listener.ref.removeEventListener(listener);
    }

    public static void saveMessage(Message message, String convoId, String userId) {
        Map<String, Object> entry = newEntry(message, userId);
        entry.put("text", message.getmText());
        save(message, convoId, entry);
    }

    public static void saveImageMessage(Message message, String convoId, String userId) {
        Map<String, Object> entry = newEntry(message, userId);
        entry.put("image", message.getImage());
        save(message, convoId, entry);
    }

    private static Map<String, Object> newEntry(Message message, String userId) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("sender", userId);
        entry.put("date", message.getmDate().getTime());
        return entry;
    }

    /**
     * Two messages sent in the same second share a key, so the later replaces the earlier.
     */
    private static void save(Message message, String convoId, Map<String, Object> entry) {
        String key = new SimpleDateFormat(KEY_PATTERN).format(message.getmDate());
        new Firebase(BASE_URL).child("chats").child(convoId).child(key).setValue(entry);
    }
}
