/* Stand-in for Firebase Auth's AuthResult (see FirebaseAuth in stubs/); the app reads none of it. */
package com.google.firebase.auth;

public interface AuthResult {
}
