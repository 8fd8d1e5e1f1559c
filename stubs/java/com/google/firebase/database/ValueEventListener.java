/* Stand-in for Firebase Realtime Database's ValueEventListener (see FirebaseDatabase in stubs/). */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
