package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's signed-in user; the app only holds it.
 */
public class FirebaseUser {

    FirebaseUser() {
    }
}
