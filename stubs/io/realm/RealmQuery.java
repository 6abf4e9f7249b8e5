package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's query: filters the store's objects of one class by their fields.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private List<E> matches;

    RealmQuery(Class<E> clazz, List<E> matches) {
        this.clazz = clazz;
        this.matches = matches;
    }

    /**
     * Keeps the objects whose field of that name holds the value.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            List<E> kept = new ArrayList<>();
            for (E object : matches) {
                if (value.equals(field.get(object))) {
                    kept.add(object);
                }
            }
            matches = kept;
            return this;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName(), e);
        }
    }

    public long count() {
        return matches.size();
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }
}
