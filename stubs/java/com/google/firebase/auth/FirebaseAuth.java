/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that isn't rebuilt here:
 * email accounts in memory for this process, emails matched ignoring case. Only the members the app
 * calls; each answer comes later on the main thread, as Firebase's does.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (passwords.containsKey(key)) {
            return new Task<>(new Exception("The email address is already in use by another account."));
        }
        passwords.put(key, password);
        return new Task<>(null);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email.toLowerCase(Locale.ROOT)))) {
            return new Task<>(new Exception("The password is invalid or the user does not have a password."));
        }
        return new Task<>(null);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(email.toLowerCase(Locale.ROOT))) {
            return new Task<>(new Exception("There is no user record corresponding to this identifier."));
        }
        return new Task<>(null);
    }
}
