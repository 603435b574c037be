package com.misarel.happyfish.Debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.happyfish.jira.MainApplicationWrapper;

/**
 * What the app remembers across launches: how often it was launched, the version names it ran
 * as, the uids it was used with, and whether the last run left a simulated account behind. Kept
 * in SharedPreferences.
 */
public class AppLifeTimeMgr {
    private static final String PREFS = "AppLifeTime";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_VERSION_HISTORY = "versionNameHistory";
    private static final String KEY_LAST_SIM_ACCOUNT = "lastSimAccount";
    private static final String KEY_UID_HISTORY = "uidHistory";

    private static AppLifeTimeMgr mInstance = null;

    public static AppLifeTimeMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AppLifeTimeMgr();
        }
        return mInstance;
    }

    private SharedPreferences prefs() {
        return MainApplicationWrapper.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Counts the launch and adds the running version name, and the uid the last run saved for the
     * crash reports (BuglyManager.setUserId), to their histories when they are new.
     */
    public void onAppLaunch() {
        SharedPreferences sp = prefs();
        String history = sp.getString(KEY_VERSION_HISTORY, "");
        String version = "";
        try {
            Context ctx = MainApplicationWrapper.context;
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long uid = MainApplicationWrapper.context.getSharedPreferences("SP", Context.MODE_PRIVATE).getLong("uid_for_bugly", 0);
        sp.edit().putInt(KEY_LAUNCH_COUNT, sp.getInt(KEY_LAUNCH_COUNT, 0) + 1)
                .putString(KEY_VERSION_HISTORY, addTo(history, version))
                .putString(KEY_UID_HISTORY, uid == 0 ? getUidHistory() : addTo(getUidHistory(), "" + uid)).commit();
    }

    /**
     * history with value appended, unless value is already its last entry.
     */
    private static String addTo(String history, String value) {
        if (history.equals(value) || history.endsWith("," + value)) {
            return history;
        }
        return history.isEmpty() ? value : history + "," + value;
    }

    public boolean isLastSimAccount() {
        return prefs().getBoolean(KEY_LAST_SIM_ACCOUNT, false);
    }

    public void setIsLastSimAccount(boolean isSim) {
        prefs().edit().putBoolean(KEY_LAST_SIM_ACCOUNT, isSim).commit();
    }

    public int getAppLaunchCount() {
        return prefs().getInt(KEY_LAUNCH_COUNT, 0);
    }

    public String getVersionNameHistory() {
        return prefs().getString(KEY_VERSION_HISTORY, "");
    }

    /**
     * The uids of earlier runs, oldest first, comma-separated.
     */
    public String getUidHistory() {
        return prefs().getString(KEY_UID_HISTORY, "");
    }
}
