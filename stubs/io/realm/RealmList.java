package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's list field type: a plain list, so Collections.shuffle works on it.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
