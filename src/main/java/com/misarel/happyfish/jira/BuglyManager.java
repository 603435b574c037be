/*
 * Routes crash reporting, crash-log lines, user ids and Lua error reports to one ICrashBase
 * backend that is picked by reflection at startup. initBugly must run first. It stores the Context
 * that the user-id methods use for SharedPreferences and loads CrashFirebase for three listed
 * package names and CrashBugly for all others. It then pushes the device id, the saved uid and the
 * launch data. Every other entry point, the nested Logger included, forwards to that shared static
 * backend and does nothing while it is null, so calls are silently dropped if no backend class
 * could be loaded.
 */
package com.misarel.happyfish.jira;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misarel.happyfish.Debug.AppLifeTimeMgr;
import com.misarel.happyfish.crash.ICrashBase;
import com.misarel.poseidon.MetaInfo;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class BuglyManager {
    private final static String TAG = BuglyManager.class.getSimpleName();
    /**
     * Set only by initBugly; setUserId, getCurUseUserId and setUserIdFromLocal dereference it, so
     * they throw NullPointerException if called before initBugly.
     */
    public static Context context;

    /**
     * Shared by every method and by Logger; stays null if initBugly was never called or the
     * reflective load failed.
     */
    private static ICrashBase mCrashInst;

    private native static String getLuaStackTrace();
    private native static String getLuaExeStackValues();
    private native static String getLuaResVersStr(int actId);

    public static void initBugly(Context ctx) {
        context = ctx;
        String packageName = context.getPackageName();
        if (packageName.equals("com.misarel.happyfish") || packageName.equals("com.misarel.happyfishml") || packageName.equals("com.misarel.happyfishml.huawei")) {
            try {
                // Loaded by name, so the build may leave the class out; a missing class, a missing
                // getInstance or a cast failure lands in the catch and leaves mCrashInst null.
                Class clz = Class.forName("com.misarel.happyfish.crash.CrashFirebase");
                Method m = clz.getDeclaredMethod("getInstance");
                mCrashInst = (ICrashBase) m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, " don't have CrashFirebase!");
            }
        } else {
            try {
                Class clz = Class.forName("com.misarel.happyfish.crash.CrashBugly");
                Method m = clz.getDeclaredMethod("getInstance");
                mCrashInst = (ICrashBase) m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, " don't have CrashBugly!");
            }
        }

        // The backend is initialized before the setters below, which all forward to it.
        if (mCrashInst != null) mCrashInst.init(context, MetaInfo.getAndroidId());

        setAndroidId(MetaInfo.getAndroidId());
        // Restores the uid saved by an earlier setUserId, so crashes before the user id is set
        // again still carry the last known one.
        setUserIdFromLocal();
        // The launch count is turned into a String because putUserData only takes string values.
        putUserData("appLaunchCount", AppLifeTimeMgr.getInstance().getAppLaunchCount()+"");
        putUserData("versionNameHistory", AppLifeTimeMgr.getInstance().getVersionNameHistory());
        updateBuglyUserValues();  // add history uid to crashes
    }

    static void updateStragety() {
        if (mCrashInst != null) {
            mCrashInst.updateStragety();
        }
    }

    private static void updateBuglyUserValues() {
        if (mCrashInst != null) {
            mCrashInst.updateBuglyUserValues(AppLifeTimeMgr.getInstance().getUidHistory());
        }
    }

    public static void setAndroidId(String androidId) {
        if (mCrashInst != null) {
            mCrashInst.setAndroidId(androidId);
        }
    }

    public static void setUserId(long uid) {
        Log.d(TAG, "setUserId " + uid);
        if (mCrashInst != null) {
            mCrashInst.setUserId(uid);
        }
        // Persisted even when there is no backend, under "uid_for_bugly" in the "SP" file that
        // getCurUseUserId and setUserIdFromLocal read back; commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("uid_for_bugly", uid);
        editor.commit();
    }

    /**
     * The backend's id wins; when it returns 0 or there is no backend, the stored uid is used.
     * Example: backend 0 and stored 123 give 123. A result of 0 means no id is known.
     */
    public static long getCurUseUserId() {
        long uid = 0;
        if (mCrashInst != null) {
            uid = mCrashInst.getCurUseUserId();
        }
        if (uid == 0) {
            SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            uid = sp.getLong("uid_for_bugly", 0);
        }
        return uid;
    }

    private static void setUserIdFromLocal() {
        SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        long uid = sp.getLong("uid_for_bugly", 0);
        Log.d(TAG, "setUserIdFromLocal "+uid);
        // 0 is the default for a missing key, so nothing was saved and nothing is pushed.
        if (uid == 0) {
            return ;
        }
        if (mCrashInst != null) {
            mCrashInst.setUserId(uid);
        }
    }

    // set cur user & history user info
    public static void putUserData(String key, String value) {
        if (mCrashInst != null) {
            mCrashInst.putUserData(key, value);
        }
    }

    /**
     * Sends each line to the backend's method of the same level instead of android.util.Log; lines
     * are dropped while no backend exists.
     */
    public static class Logger {
        public static void v(String tag, String log) {
            if (mCrashInst != null) {
                mCrashInst.v(tag, log);
            }
        }

        public static void d(String tag, String log) {
            if (mCrashInst != null) {
                mCrashInst.d(tag, log);
            }
        }

        public static void i(String tag, String log) {
            if (mCrashInst != null) {
                mCrashInst.i(tag, log);
            }
        }

        public static void w(String tag, String log) {
            if (mCrashInst != null) {
                mCrashInst.w(tag, log);
            }
        }

        public static void e(String tag, String log) {
            if (mCrashInst != null) {
                mCrashInst.e(tag, log);
            }
        }

        public static void e(String tag, String log, Throwable tr) {
            if (mCrashInst != null) {
                mCrashInst.e(tag, log, tr);
            }
        }
    }

    // 测试java环境崩溃
    public static void testJavaCrash() {
        if (mCrashInst != null) {
            mCrashInst.testJavaCrash();
        }
    }

    public static void reportJavaException(Exception e) {
        if (mCrashInst != null) {
            mCrashInst.reportJavaException(e);
        }
    }

    public static void reportCustomError(String msg) {
        if (mCrashInst != null) {
            mCrashInst.reportCustomError(msg);
        }
    }

    /**
     * Takes the activity number from a path in the Lua stack text. It skips past the 17-character
     * marker and parses the text up to the next "/src/", so "dynamic/activity_42/src/main.lua"
     * gives 42. It returns 0 when either marker is absent, when that text is not an integer, or
     * when errStack is null, because every exception is swallowed.
     */
    private static int getActIdFromStack(String errStack) {
        int actId = 0;
        try {
            int idx = errStack.indexOf("dynamic/activity_");
            if (idx >= 0) {
                idx += 17;
                int srcIdx = errStack.indexOf("/src/", idx);
                if (srcIdx >= 0) {
                    actId = Integer.parseInt(errStack.substring(idx, srcIdx));
                }
            }
        } catch (Exception e) {
        }
        Log.d(TAG, "getActIdFromStack actId:" + actId);
        return actId;
    }

    /**
     * Builds the extras in insertion order: the native Lua stack values, then the resource version
     * string for the activity id found in them. It then sends both with the title and the full
     * message.
     */
    public static void reportLuaError(String errorMsg) {
        LinkedHashMap<String, String> extras = new LinkedHashMap<>();
        String luaStackValues = getLuaExeStackValues();
        extras.put("stack_values", luaStackValues);

        int actId = getActIdFromStack(luaStackValues);
        extras.put("lua_res_vers", getLuaResVersStr(actId));

        // If the message has no "stack traceback:", pos is -1 and the title is empty. Otherwise
        // the title is everything before the marker plus its first character, so "boom\nstack
        // traceback:..." gives "boom\ns".
        int pos = errorMsg.indexOf("stack traceback:");
        String errorTitle = errorMsg.substring(0, pos + 1);    // 保持不变！
        if (mCrashInst != null) {
            mCrashInst.reportLuaError(errorTitle, errorMsg, extras);
        }
    }
}
