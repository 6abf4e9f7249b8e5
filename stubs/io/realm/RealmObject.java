package io.realm;

/**
 * Stand-in for Realm's base class of stored objects; the in-memory store needs nothing of it.
 */
public abstract class RealmObject {
}
