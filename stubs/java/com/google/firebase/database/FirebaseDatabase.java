/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), a server that can't be
 * had here: one tree in memory for this process, seeded from firebase-seed.json (stubs/data) with
 * the quizzes and the Organisation/Safeguarding settings. Only the members the app calls.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private long lastPushTime = 0;
    private int pushCount = 0;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json")) {
                String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                instance.write(new ArrayList<>(), new JSONObject(seed));
            } catch (Exception e) {
                throw new IllegalStateException("firebase-seed.json could not be read", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    static List<String> path(List<String> base, String relative) {
        List<String> path = new ArrayList<>(base);
        for (String part : relative.split("/")) {
            if (!part.isEmpty()) {
                path.add(part);
            }
        }
        return path;
    }

    /** A unique key that sorts after every key made before it. */
    synchronized String pushKey() {
        // Keys here are a dash, thirteen decimal digits of epoch milliseconds and a six-digit
        // counter, unlike Firebase's twenty-character push IDs, which encode the time in a
        // 64-character alphabet and end in random characters.
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format("-%013d%06d", now, pushCount);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object stored = normalise(value);
        if (path.isEmpty()) {
            root.clear();
            if (stored instanceof TreeMap) {
                root.putAll((TreeMap<String, Object>) stored);
            }
            return;
        }
        TreeMap<String, Object> node = root;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                if (stored == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(key, next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (stored == null) {
            node.remove(path.get(path.size() - 1));
            // Firebase keeps no empty node: drop the parents the removal left empty.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(path.get(path.size() - 1), stored);
        }
    }

    synchronized Object read(List<String> path) {
        return copy(at(root, path));
    }

    /** The node below node at path, or null where the path leaves the tree. */
    @SuppressWarnings("unchecked")
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof TreeMap ? ((TreeMap<String, Object>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /**
     * Strings and booleans as they are, whole numbers as Long, maps and JSON objects as trees, and
     * any other object by its public fields, as Firebase maps a plain Java object.
     */
    static Object normalise(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Double || value instanceof Float) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(tree, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(tree, key, json.opt(key));
            }
        } else {
            // Only public fields are read here, whereas Firebase's mapper also reads public
            // getters; a List has no public fields, so it is stored as nothing, whereas Firebase
            // stores its elements under keys 0, 1, 2.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        put(tree, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void put(TreeMap<String, Object> tree, String key, Object value) {
        Object stored = normalise(value);
        if (stored != null) {
            tree.put(key, stored);
        }
    }
}
