/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of
 * FirebaseDatabase (stubs/). Writes apply at once; a single-value listener gets its snapshot later
 * on the main thread, never inside the call, as Firebase delivers it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The path is '/'-separated, with or without a leading '/'. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.path(path, pathString));
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Null removes the node. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(
                new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1),
                        database.read(path))));
    }
}
