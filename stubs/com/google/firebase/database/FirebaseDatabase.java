package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database, the game's server: its data is the JSON export in the
 * file that the system property firebase.database.file names (read at each delivery), and
 * ".info/connected" is true only while that file can be read.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
