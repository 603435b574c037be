/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry here
 * serves: the calls the app makes, and it keeps what it is given (custom keys, user id, recorded
 * exceptions, log lines) in its public fields instead of sending them to a console.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public final Map<String, String> customKeys = new LinkedHashMap<String, String>();
    public final List<Throwable> exceptions = new ArrayList<Throwable>();
    public final List<String> logs = new ArrayList<String>();
    public String userId;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void recordException(Throwable t) {
        exceptions.add(t);
    }

    public synchronized void log(String msg) {
        logs.add(msg);
    }
}
