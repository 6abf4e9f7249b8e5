package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Firebase Realtime Database's query: reads its path from the JSON file that the
 * system property firebase.database.file names, ordering, filtering and limiting the children as
 * the real database does. A listener gets one value (or onCancelled when the file cannot be read)
 * later on the main looper, unless it is removed before then.
 */
public class Query {
    static final String FILE_PROPERTY = "firebase.database.file";
    private static final Set<ValueEventListener> attached = new HashSet<>();

    final String path;
    private final String orderBy;
    private final Double start;
    private final Integer limit;

    Query(String path, String orderBy, Double start, Integer limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, start, limit);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value, limit);
    }

    public Query limitToFirst(int count) {
        return new Query(path, orderBy, start, count);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        attached.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only one value ever comes, so the listener is done with once it has it.
                if (attached.remove(listener)) {
                    deliver(listener);
                }
            }
        });
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Every listener here gets one value, so this is the same as addValueEventListener.
        addValueEventListener(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        attached.remove(listener);
    }

    private void deliver(ValueEventListener listener) {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (path.equals(".info/connected")) {
            listener.onDataChange(new DataSnapshot("connected", fileName != null && new File(fileName).canRead()));
            return;
        }
        DataSnapshot snapshot;
        try {
            if (fileName == null) {
                throw new IOException("the system property " + FILE_PROPERTY + " is not set");
            }
            snapshot = read(new JSONObject(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            listener.onCancelled(new DatabaseError("Cannot read " + path + " from " + fileName + ": " + e.getMessage()));
            return;
        }
        listener.onDataChange(snapshot);
    }

    private DataSnapshot read(JSONObject root) throws JSONException {
        Object node = root;
        String key = null;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
            key = part;
        }
        DataSnapshot snapshot = new DataSnapshot(key, node);
        if (orderBy == null && start == null && limit == null) {
            return snapshot;
        }
        // Children come in key order; the stable sort keeps it among equal values.
        List<DataSnapshot> sorted = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            sorted.add(child);
        }
        Collections.sort(sorted, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                return compareValues(orderValue(a), orderValue(b));
            }
        });
        List<DataSnapshot> children = new ArrayList<>();
        JSONObject value = new JSONObject();
        for (DataSnapshot child : sorted) {
            if (limit != null && children.size() == limit) break;
            if (start != null && compareValues(orderValue(child), start) < 0) continue;
            children.add(child);
            value.put(child.key, child.value);
        }
        return new DataSnapshot(key, value, children);
    }

    private Object orderValue(DataSnapshot child) {
        return orderBy != null && child.value instanceof JSONObject ? ((JSONObject) child.value).opt(orderBy) : null;
    }

    /**
     * The database's order of values: none, false, true, numbers, strings, then objects.
     */
    private static int compareValues(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0) return byType;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null || value == JSONObject.NULL) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
