/* Stand-in for the Firebase Realtime Database client (not served here): the one in-memory tree of the
 * process and its listener dispatch, shared by com.google.firebase.database and com.firebase.client.
 * Written from this project's callers. Internal: the app itself does not use this class. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the data as plain values (TreeMap by key, String, Boolean, Long, Double, List) and the
 * registered listeners. A write changes the tree at once; every listener whose view of the tree
 * changed gets its events posted to the main thread, followed by the write's completion.
 */
public final class MemoryTree {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final int VALUE = 0, ADDED = 1, CHANGED = 2, REMOVED = 3;

    private static Map<String, Object> root = new TreeMap<String, Object>();
    private static final List<Reg> REGS = new ArrayList<Reg>();

    /** One listener on one location or query; view is what it saw last. */
    private static final class Reg {
        Query query;
        Object key;
        ValueEventListener value;
        ChildEventListener child;
        Object view;
        volatile boolean active = true;
    }

    private MemoryTree() {
    }

    /** Test hook: empties the tree and drops every listener. */
    public static synchronized void reset() {
        root = new TreeMap<String, Object>();
        for (Reg r : REGS) {
            r.active = false;
        }
        REGS.clear();
    }

    /** base plus the segments of rel; empty segments (leading, trailing or doubled "/") are skipped. */
    static List<String> path(List<String> base, String rel) {
        List<String> out = new ArrayList<String>(base);
        for (String s : rel.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    /** Puts each value at base/key (key "" is base itself, null deletes), then posts events and done. */
    static synchronized void write(List<String> base, Map<String, Object> values, Runnable done) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            put(path(base, e.getKey()), normalize(e.getValue()));
        }
        for (Reg r : REGS) {
            dispatch(r, view(r.query));
        }
        if (done != null) {
            new Handler(Looper.getMainLooper()).post(done);
        }
    }

    /**
     * Registers a value listener (value) or a child listener (child) on query; key is the object
     * that removeEventListener is later given. The current data is delivered first; once means a
     * single value event and no registration.
     */
    public static synchronized void listen(Query query, Object key, ValueEventListener value,
                                           ChildEventListener child, boolean once) {
        Reg r = new Reg();
        r.query = query;
        r.key = key;
        r.value = value;
        r.child = child;
        Object now = view(query);
        if (value != null) {
            post(r, new DataSnapshot(query.key(), now), null, VALUE);
            r.view = now;
        } else {
            dispatch(r, now);
        }
        if (!once) {
            REGS.add(r);
        }
    }

    /** Removes every registration made with this listener; its events not yet run are dropped. */
    public static synchronized void unlisten(Object key) {
        for (int i = REGS.size() - 1; i >= 0; i--) {
            if (REGS.get(i).key == key) {
                REGS.remove(i).active = false;
            }
        }
    }

    private static void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof Map ? castMap(value) : new TreeMap<String, Object>();
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> trail = new ArrayList<Map<String, Object>>();
        for (String s : path.subList(0, path.size() - 1)) {
            Object next = node.get(s);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(s, next);
            }
            trail.add(node);
            node = castMap(next);
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            node.put(last, value);
        } else {
            node.remove(last);
        }
        // Like the real store, a node left without children disappears.
        for (int i = trail.size() - 1; i >= 0 && node.isEmpty(); i--) {
            trail.get(i).remove(path.get(i));
            node = trail.get(i);
        }
    }

    /** A copy of the data the query sees: null, a leaf, or its children in query order. */
    private static Object view(Query q) {
        Object node = root;
        for (String s : q.path) {
            node = children(node).get(s);
        }
        if (!(node instanceof Map)) {
            return copy(node);
        }
        final Map<String, String> sortValue = new HashMap<String, String>();
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, Object> e : castMap(node).entrySet()) {
            Object o = q.orderBy == null ? e.getKey() : children(e.getValue()).get(q.orderBy);
            if (o == null || o instanceof Map) {
                continue;
            }
            String s = String.valueOf(o);
            if ((q.start != null && s.compareTo(q.start) < 0) || (q.end != null && s.compareTo(q.end) > 0)) {
                continue;
            }
            sortValue.put(e.getKey(), s);
            keys.add(e.getKey());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = sortValue.get(a).compareTo(sortValue.get(b));
                return c != 0 ? c : a.compareTo(b);
            }
        });
        if (q.limit > 0 && keys.size() > q.limit) {
            keys = keys.subList(keys.size() - q.limit, keys.size());
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String k : keys) {
            out.put(k, copy(castMap(node).get(k)));
        }
        return out.isEmpty() ? null : out;
    }

    /** Compares what r saw with now and posts the events for the difference. */
    private static void dispatch(Reg r, Object now) {
        Object was = r.view;
        r.view = now;
        if (r.value != null) {
            if (!Objects.equals(was, now)) {
                post(r, new DataSnapshot(r.query.key(), now), null, VALUE);
            }
            return;
        }
        Map<String, Object> before = children(was);
        Map<String, Object> after = children(now);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                post(r, new DataSnapshot(e.getKey(), e.getValue()), null, REMOVED);
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            String k = e.getKey();
            if (!before.containsKey(k)) {
                post(r, new DataSnapshot(k, e.getValue()), previous, ADDED);
            } else if (!Objects.equals(before.get(k), e.getValue())) {
                post(r, new DataSnapshot(k, e.getValue()), previous, CHANGED);
            }
            previous = k;
        }
    }

    private static void post(final Reg r, final DataSnapshot s, final String previous, final int kind) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) {
                    return;
                }
                if (kind == VALUE) {
                    r.value.onDataChange(s);
                } else if (kind == ADDED) {
                    r.child.onChildAdded(s, previous);
                } else if (kind == CHANGED) {
                    r.child.onChildChanged(s, previous);
                } else {
                    r.child.onChildRemoved(s);
                }
            }
        });
    }

    /** The stored form of a written value: beans become maps (Jackson), numbers Long or Double. */
    private static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Double || v instanceof Float) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : (List<?>) v) {
                out.add(normalize(o));
            }
            return out;
        }
        Map<?, ?> in = v instanceof Map ? (Map<?, ?>) v : MAPPER.convertValue(v, Map.class);
        Map<String, Object> out = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : in.entrySet()) {
            Object o = normalize(e.getValue());
            if (o != null) {
                out.put(String.valueOf(e.getKey()), o);
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** A deep copy keeping the order of maps, so callers never hold the tree's own objects. */
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : castMap(v).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : (List<?>) v) {
                out.add(copy(o));
            }
            return out;
        }
        return v;
    }

    /** The children of a node; none for a leaf or a missing node. */
    static Map<String, Object> children(Object v) {
        return v instanceof Map ? castMap(v) : Collections.<String, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object v) {
        return (Map<String, Object>) v;
    }
}
