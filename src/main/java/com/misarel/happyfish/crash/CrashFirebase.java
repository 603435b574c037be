/*
 * Forwards the app's crash data, logs and user tags to Firebase Crashlytics through the ICrashBase
 * methods, using a lazily created singleton. init must run before the other reporting and logging
 * calls, because it fetches the FirebaseCrashlytics instance they use; until then mCrashlytics is
 * null. Custom keys carry the device model, the Android id, the uid history and any extra user
 * data. Java exceptions, custom messages and Lua errors are each recorded as non-fatal exceptions.
 */
package com.misarel.happyfish.crash;

import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class CrashFirebase implements ICrashBase {

    private static final String LuaErrorDetailsKey = "luaerror";
    private static final String LuaTracebackKey = "luatraceback";
    private static String mUidHistory = "";
    private static CrashFirebase instance = null;
    private static Context mContext = null;

    FirebaseCrashlytics mCrashlytics = null;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static CrashFirebase getInstance() {
        if (instance == null) {
            instance = new CrashFirebase();
        }
        return instance;
    }

    @Override
    public void init(Context appContext, String androidId) {
        mContext = appContext;

        mCrashlytics = FirebaseCrashlytics.getInstance();
        // Model and Android id are set once here, so every later report carries them.
        mCrashlytics.setCustomKey("androidId", androidId);
        mCrashlytics.setCustomKey("model", Build.MODEL);

    }

    @Override
    public void updateBuglyUserValues(String uidhistory) {
        mUidHistory = uidhistory;
        mCrashlytics.setCustomKey("uidHistory", uidhistory);
    }

    @Override
    public void setAndroidId(String androidId) {
        mCrashlytics.setCustomKey("androidId", androidId);
    }

    @Override
    public void setUserId(long uid) {
        // Crashlytics takes a string user id, so the long is converted by concatenation; for
        // example, 42 becomes "42".
        mCrashlytics.setUserId("" + uid);
    }

    @Override
    public void putUserData(String key, String value) {
        mCrashlytics.setCustomKey(key, value);
    }

    @Override
    public void testJavaCrash() {
        throw new RuntimeException("Test Crash");
    }

    @Override
    public void reportJavaException(Exception ex) {

        mCrashlytics.recordException(ex);
    }

    @Override
    public void reportCustomError(String errormsg) {
        // The message is wrapped in a fresh exception so it shows as a non-fatal report; its stack
        // trace points here, not at where the error arose.
        Exception ex = new Exception(errormsg);

        mCrashlytics.recordException(ex);
    }

    @Override
    public void reportLuaError(String traceback, String detail, Map<String, String> info) {
        StringBuilder message = new StringBuilder();
        // Parts are joined with no separator. For example, traceback "t", detail "d" and info
        // {k=v} give "luatraceback:tluaerror:dk:v". Info entries follow the map's iteration order,
        // and info must be non-null.
        message.append(LuaTracebackKey + ":" + traceback);
        message.append(LuaErrorDetailsKey + ":" + detail);
        for (String key : info.keySet()) {
            message.append(key + ":" + info.get(key));
        }

        Exception ex = new Exception(message.toString());
        mCrashlytics.recordException(ex);
    }

    @Override
    public void v(String tag, String log) {
        // Every level writes this same line format to the Crashlytics log, so the level itself is
        // not kept.
        mCrashlytics.log("tag:" + tag + " msg:" + log);
    }

    @Override
    public void d(String tag, String log) {
        mCrashlytics.log("tag:" + tag + " msg:" + log);
    }

    @Override
    public void i(String tag, String log) {
        mCrashlytics.log("tag:" + tag + " msg:" + log);
    }

    @Override
    public void w(String tag, String log) {
        mCrashlytics.log("tag:" + tag + " msg:" + log);
    }

    @Override
    public void e(String tag, String log) {
        mCrashlytics.log("tag:" + tag + " msg:" + log);
    }

    @Override
    public void e(String tag, String log, Throwable tr) {
        // Only the throwable's message is logged, not its stack trace, and tr must be non-null.
        mCrashlytics.log("tag:" + tag + " msg:" + log + " detail:" + tr.getMessage());
    }

    @Override
    public long getCurUseUserId() {
        return 0;
    }

    @Override
    public void updateStragety() {

    }

}
