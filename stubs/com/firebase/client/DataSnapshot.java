/* Stand-in for the older Firebase client (com.firebase.client): a snapshot, wrapping the one of
 * com.google.firebase.database that the shared in-memory tree delivers. Written from this project's callers. */
package com.firebase.client;

public class DataSnapshot {

    private final com.google.firebase.database.DataSnapshot snapshot;

    DataSnapshot(com.google.firebase.database.DataSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public String getKey() {
        return snapshot.getKey();
    }

    /** A copy as plain Map / List / Boolean / String / Long / Double, or null. */
    public Object getValue() {
        return snapshot.getValue();
    }

    /** Boolean, String, Map or a bean (Jackson, unknown fields ignored); null when there is no data. */
    public <T> T getValue(Class<T> type) {
        return snapshot.getValue(type);
    }
}
