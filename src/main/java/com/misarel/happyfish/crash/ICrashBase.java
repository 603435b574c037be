package com.misarel.happyfish.crash;

import android.content.Context;

import java.util.Map;

/**
 * A crash-reporting backend behind BuglyManager: it gets the device and user ids, user data,
 * log lines and the errors to report.
 */
public interface ICrashBase {
    void init(Context appContext, String androidId);

    void updateBuglyUserValues(String uidhistory);

    void setAndroidId(String androidId);

    void setUserId(long uid);

    void putUserData(String key, String value);

    void testJavaCrash();

    void reportJavaException(Exception ex);

    void reportCustomError(String errormsg);

    void reportLuaError(String traceback, String detail, Map<String, String> info);

    void v(String tag, String log);

    void d(String tag, String log);

    void i(String tag, String log);

    void w(String tag, String log);

    void e(String tag, String log);

    void e(String tag, String log, Throwable tr);

    /**
     * The uid the backend reports under, or 0 when it does not know one.
     */
    long getCurUseUserId();

    void updateStragety();
}
