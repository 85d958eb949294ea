// Stand-in for the Firebase Realtime Database Query: children of one location, ordered and filtered, read from FirebaseDatabase's tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    // The child path the children are ordered by; null orders them by key.
    private final List<String> orderBy;
    private final boolean filtered;
    private final Object equalValue;

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy, boolean filtered, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String path) {
        // A second orderBy call replaces the first here and equalTo keeps its value; Firebase
        // throws when orderBy calls are combined.
        return new Query(database, this.path, FirebaseDatabase.split(path), filtered, equalValue);
    }

    public Query orderByKey() {
        return new Query(database, path, null, filtered, equalValue);
    }

    /**
     * A second equalTo replaces the first here, while Firebase throws once a starting point is
     * already set.
     */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = snapshot();
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        if (orderBy == null && !filtered || !(value instanceof Map)) {
            return new DataSnapshot(key, value, null);
        }
        TreeMap<String, Object> children = (TreeMap<String, Object>) value;
        List<String> order = new ArrayList<>(children.keySet());
        if (filtered) order.removeIf(k -> !Objects.equals(orderValue(children, k), equalValue));
        order.sort((a, b) -> {
            int c = compare(orderValue(children, a), orderValue(children, b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a, b);
        });
        children.keySet().retainAll(order);
        return new DataSnapshot(key, children.isEmpty() ? null : children, order);
    }

    private Object orderValue(Map<String, Object> children, String key) {
        if (orderBy == null) return key;
        Object node = children.get(key);
        for (String segment : orderBy) node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    // null < false < true < numbers < strings < objects
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }
}
