package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's reference: a path in the JSON data.
 */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path + "/" + path);
    }
}
