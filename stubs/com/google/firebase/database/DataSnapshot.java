/* Stand-in for the Firebase Realtime Database client (not served here): an immutable copy of the
 * data at one location as a listener saw it. Written from this project's callers. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** null, a leaf value, or a map of the children in query order; never handed out itself. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A copy as plain Map / List / Boolean / String / Long / Double, or null. */
    public Object getValue() {
        return MemoryTree.copy(value);
    }

    /** Boolean, String, Map or a bean (Jackson, unknown fields ignored); null when there is no data. */
    public <T> T getValue(Class<T> type) {
        Object v = getValue();
        return v == null || type.isInstance(v) ? type.cast(v) : MemoryTree.MAPPER.convertValue(v, type);
    }

    public boolean hasChildren() {
        return !MemoryTree.children(value).isEmpty();
    }

    /** The children in query order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<DataSnapshot>();
        for (Map.Entry<String, Object> e : MemoryTree.children(value).entrySet()) {
            out.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return out;
    }
}
