/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the in-memory tree
 * of FirebaseDatabase (stubs/), read when it was delivered.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A leaf's value, a map for a node with children, or null where nothing is stored. */
    @SuppressWarnings("unchecked")
    public Object getValue() {
        return value instanceof TreeMap ? new HashMap<>((Map<String, Object>) value) : value;
    }

    public DataSnapshot child(String pathString) {
        List<String> path = FirebaseDatabase.path(new ArrayList<>(), pathString);
        return new DataSnapshot(path.isEmpty() ? key : path.get(path.size() - 1),
                FirebaseDatabase.at(value, path));
    }

    /** The children in key order. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
