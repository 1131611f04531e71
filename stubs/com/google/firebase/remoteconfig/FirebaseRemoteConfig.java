// Stand-in for Firebase Remote Config: one instance per process that answers each key with the
// value the app set as its default. Nothing is fetched; a value published on the console is stood
// for by setRemoteValue, which only a test calls, and it then wins over the default as a fetched
// and activated value would.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> remoteValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Replaces the in-app defaults.
     */
    public synchronized void setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        defaults.putAll(defaultsMap);
    }

    /**
     * The published value, else the default; 0 when the key has neither or is not a number.
     */
    public synchronized long getLong(String key) {
        // A published value that is not a number gives 0; Firebase falls back to the default.
        Object value = remoteValues.containsKey(key) ? remoteValues.get(key) : defaults.get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Publishes a value for key, or withdraws it when value is null.
     */
    public synchronized void setRemoteValue(String key, Object value) {
        if (value == null) {
            remoteValues.remove(key);
        } else {
            remoteValues.put(key, value);
        }
    }
}
