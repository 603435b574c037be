package com.misarel.happyfish.Debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.happyfish.jira.MainApplicationWrapper;

/**
 * What the app remembers across launches: how often it was launched, the version names it ran
 * as, and whether the last run left a simulated account behind. Kept in SharedPreferences.
 */
public class AppLifeTimeMgr {
    private static final String PREFS = "AppLifeTime";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_VERSION_HISTORY = "versionNameHistory";
    private static final String KEY_LAST_SIM_ACCOUNT = "lastSimAccount";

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
     * Counts the launch and adds the running version name to the history when it is new.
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
        if (!history.equals(version) && !history.endsWith("," + version)) {
            history = history.isEmpty() ? version : history + "," + version;
        }
        sp.edit().putInt(KEY_LAUNCH_COUNT, sp.getInt(KEY_LAUNCH_COUNT, 0) + 1)
                .putString(KEY_VERSION_HISTORY, history).commit();
    }

    public boolean isLastSimAccount() {
        return prefs().getBoolean(KEY_LAST_SIM_ACCOUNT, false);
    }

    public void setIsLastSimAccount(boolean isSim) {
        prefs().edit().putBoolean(KEY_LAST_SIM_ACCOUNT, isSim).commit();
    }
}
