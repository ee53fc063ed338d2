/* Stand-in for the Firebase Realtime Database client (not served here): a location with an order,
 * a key or child-value range and a limit. Written from this project's callers; the data and the
 * listeners live in MemoryTree. */
package com.google.firebase.database;

import java.util.List;

/**
 * Children are ordered by key unless orderByChild names a child; startAt / endAt bound that order
 * (string compare, children lacking the named child are left out) and limitToLast keeps the last n.
 */
public class Query {

    final List<String> path;
    String orderBy;
    String start;
    String end;
    int limit;

    Query(List<String> path) {
        this.path = path;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query startAt(String value) {
        Query q = copy();
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.end = value;
        return q;
    }

    public Query limitToLast(int n) {
        Query q = copy();
        q.limit = n;
        return q;
    }

    /** Delivers the current data, then again after every change the query sees. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.listen(this, listener, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.listen(this, listener, listener, null, true);
    }

    /** onChildAdded for each child the query sees now, then added, changed and removed events. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryTree.listen(this, listener, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        MemoryTree.unlisten(listener);
    }

    /** The last path segment, null at the root. */
    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }
}
