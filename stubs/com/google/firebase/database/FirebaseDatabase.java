// Stand-in for the Firebase Realtime Database client: holds the tree itself, kept as JSON in the app's files folder.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class FirebaseDatabase {
    // Keys that are 32-bit integers come first, in numeric order; then all others as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static FirebaseDatabase instance;

    private final Application app;
    private final File file;
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();

    // A new Application (an app restart, or the next Robolectric test) gets the tree from its own files folder.
    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    private FirebaseDatabase(Application app) {
        this.app = app;
        file = app == null ? null : new File(app.getFilesDir(), "firebase-database.json");
        try {
            if (file != null && file.exists()) {
                root = (TreeMap<String, Object>) normalize(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        if (root == null) root = new TreeMap<>(KEY_ORDER);
        root.put(".info", new TreeMap<String, Object>(Map.of("connected", true)));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // A copy of the value at path: a Map for an inner node, Long, Double, String, Boolean, or null.
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    // Writes every value at its path (null deletes), then saves the tree and tells the listeners.
    void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            root = (TreeMap<String, Object>) put(root, e.getKey(), 0, normalize(e.getValue()));
            if (root == null) root = new TreeMap<>(KEY_ORDER);
        }
        save();
        for (Registration r : new ArrayList<>(registrations)) {
            if (registrations.contains(r)) r.update(false);
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private void save() {
        if (file == null) return;
        JSONObject json = new JSONObject(root);
        json.remove(".info");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    void addListener(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        r.update(true);
    }

    void removeListener(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
    }

    // Like Firebase, listeners are called later on the main thread, with the value as it was at the event.
    static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    // A value listener and the last value it was given; it is called again only when that value changes.
    private class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void update(boolean first) {
            DataSnapshot snapshot = query.snapshot();
            if (!first && Objects.equals(last, snapshot.getValue())) return;
            last = copy(snapshot.getValue());
            post(() -> {
                if (registrations.contains(this)) listener.onDataChange(snapshot);
            });
        }
    }

    // Path segments, empty ones dropped: "a//b/" is a/b.
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
        segments.removeIf(String::isEmpty);
        return segments;
    }

    // Values as the database keeps them: maps without null or empty children, whole numbers as Long.
    static Object normalize(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
            value = map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(e.getKey().toString(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        throw new IllegalArgumentException("cannot store " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    // 8 characters of creation time (kept strictly rising) then 12 random ones, so keys sort in creation order.
    static synchronized String pushKey() {
        long time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time >>>= 6) key[i] = PUSH_CHARS.charAt((int) (time & 63));
        for (int i = 8; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(key);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }
}
