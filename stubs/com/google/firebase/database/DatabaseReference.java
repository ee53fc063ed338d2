/* Stand-in for the Firebase Realtime Database client (not served here): a location in the
 * process's in-memory tree (MemoryTree). Written from this project's callers. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Writes change the tree at once; listeners and the completion run later on the main thread. */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(List<String> path) {
        super(path);
    }

    /** path may hold several segments ("ann/friends/approved/"). */
    public DatabaseReference child(String path) {
        return new DatabaseReference(MemoryTree.path(this.path, path));
    }

    public String getKey() {
        return key();
    }

    /** Boolean, String, Number, Map, List or a bean (stored as its Jackson map); null deletes. */
    public void setValue(Object value) {
        MemoryTree.write(path, Collections.singletonMap("", value), null);
    }

    /** Each key (a child path) is replaced by its value; null deletes it. */
    public void updateChildren(Map<String, Object> values, CompletionListener listener) {
        MemoryTree.write(path, values, done(listener));
    }

    public void removeValue() {
        setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        MemoryTree.write(path, Collections.<String, Object>singletonMap("", null), done(listener));
    }

    private Runnable done(final CompletionListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        };
    }
}
