package com.misarel.gsp.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GSP app id, secret key and game user id. They are kept in SharedPreferences once a context
 * is known, so a receiver or service in a cold process reads them after setContext.
 */
public class GspMetaHive {
    private static final String PREFS = "gsp_meta_hive";
    private static final String KEY_APP_ID = "gsp_app_id";
    private static final String KEY_APP_SECRET = "gsp_app_secret";
    private static final String KEY_GAME_USER_ID = "game_user_id";

    private static GspMetaHive instance;

    private SharedPreferences mPrefs;
    private String mGspAppId;
    private String mGspAppSecret;
    private String mGameUserId;

    public static synchronized GspMetaHive getInstance() {
        if (instance == null) {
            instance = new GspMetaHive();
        }
        return instance;
    }

    /** Loads the values kept by an earlier run for those not set in this process. */
    public synchronized void setContext(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (mGspAppId == null) {
            mGspAppId = mPrefs.getString(KEY_APP_ID, null);
        }
        if (mGspAppSecret == null) {
            mGspAppSecret = mPrefs.getString(KEY_APP_SECRET, null);
        }
        if (mGameUserId == null) {
            mGameUserId = mPrefs.getString(KEY_GAME_USER_ID, null);
        }
    }

    public synchronized void setGspApp(String appId, String appSecret) {
        mGspAppId = appId;
        mGspAppSecret = appSecret;
        if (mPrefs != null) {
            mPrefs.edit().putString(KEY_APP_ID, appId).putString(KEY_APP_SECRET, appSecret).apply();
        }
    }

    public synchronized void setGameUserId(String gameUserId) {
        mGameUserId = gameUserId;
        if (mPrefs != null) {
            mPrefs.edit().putString(KEY_GAME_USER_ID, gameUserId).apply();
        }
    }

    public synchronized String getGspAppId() {
        return mGspAppId;
    }

    public synchronized String getGspAppSecret() {
        return mGspAppSecret;
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }
}
