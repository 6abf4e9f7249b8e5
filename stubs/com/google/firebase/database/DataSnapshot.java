package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's snapshot: one node of the JSON data, with its
 * children in key order (or in a query's order).
 */
public class DataSnapshot {
    final String key;
    final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        this.key = key;
        this.value = value;
        this.children = children;
    }

    DataSnapshot(String key, Object value) {
        this(key, value, new ArrayList<DataSnapshot>());
        if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String childKey = keys.next();
                children.add(new DataSnapshot(childKey, ((JSONObject) value).opt(childKey)));
            }
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    return compareKeys(a.key, b.key);
                }
            });
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    /**
     * The value as the database gives it: Boolean, Long, Double, String, Map or List; null when
     * the path holds nothing.
     */
    public Object getValue() {
        return toJava(value);
    }

    /**
     * Boolean and the like as they are; an object node fills a new instance's public fields by
     * name, keys without a field being ignored.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return valueType.cast(getValue());
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !((JSONObject) value).has(field.getName())) continue;
                Object fieldValue = toJava(((JSONObject) value).opt(field.getName()));
                if (field.getType() == int.class || field.getType() == Integer.class) {
                    fieldValue = ((Number) fieldValue).intValue();
                }
                field.set(object, fieldValue);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map " + key + " to " + valueType.getName(), e);
        }
    }

    private static Object toJava(Object raw) {
        if (raw instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) raw).keys();
            while (keys.hasNext()) {
                String childKey = keys.next();
                map.put(childKey, toJava(((JSONObject) raw).opt(childKey)));
            }
            return map;
        }
        if (raw instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) raw).length(); i++) {
                list.add(toJava(((JSONArray) raw).opt(i)));
            }
            return list;
        }
        if (raw instanceof Integer) return ((Integer) raw).longValue();
        return raw == JSONObject.NULL ? null : raw;
    }

    /**
     * The database's key order: keys that are 32-bit integers first, by number, then the rest.
     */
    private static int compareKeys(String a, String b) {
        boolean aInt = isIntKey(a);
        boolean bInt = isIntKey(b);
        if (aInt && bInt) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        if (aInt != bInt) return aInt ? -1 : 1;
        return a.compareTo(b);
    }

    private static boolean isIntKey(String key) {
        try {
            return String.valueOf(Integer.parseInt(key)).equals(key);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
