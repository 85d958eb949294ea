// Stand-in for the Firebase Realtime Database DataSnapshot: a copy of one location's value, read back as Firebase gives it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    // A Map for an inner node, Long, Double, String, Boolean, or null when nothing is there.
    private final Object value;
    // The children's order for a query's snapshot; null means key order.
    private final List<String> order;

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String segment : FirebaseDatabase.split(path)) {
            Object child = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(segment) : null;
            snapshot = new DataSnapshot(segment, child, null);
        }
        return snapshot;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (Object k : order != null ? order : map.keySet()) {
                children.add(new DataSnapshot((String) k, map.get(k), null));
            }
        }
        return children;
    }
}
