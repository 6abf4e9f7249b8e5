package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
