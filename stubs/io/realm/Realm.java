package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm (io.realm), which is served only as native Android code: an in-memory
 * store. Each application context given to init gets a fresh, empty store, so a new app process
 * starts as a freshly installed app does. Objects are visible as soon as they are created.
 */
public class Realm {
    private static Context appContext;
    private static Realm defaultInstance;

    private final List<RealmObject> objects = new ArrayList<>();

    public static void init(Context context) {
        if (context.getApplicationContext() != appContext) {
            appContext = context.getApplicationContext();
            defaultInstance = new Realm();
        }
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public void beginTransaction() {
        // Nothing to lock or roll back in memory.
    }

    public void commitTransaction() {
        // Nothing to write out: the store lives only in memory.
    }

    public void close() {
        // Nothing to release: the store lives only in memory.
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : objects) {
            if (object.getClass() == clazz) {
                matches.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(clazz, matches);
    }
}
