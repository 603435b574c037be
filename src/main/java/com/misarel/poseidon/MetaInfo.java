package com.misarel.poseidon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.update.UpdateUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and the installed app that the SDK parts read; init(Context) must run
 * first (the application does it).
 */
public class MetaInfo {
    private static final String TAG = "MetaInfo";
    private static final String PREFS = "poseidon_meta";
    private static final String KEY_INSTALLED = "installed";

    private static Context mContext = null;
    private static boolean mNewInstalled = false;

    /**
     * Keeps the context and notes whether this is the first start since the app was installed.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mNewInstalled = !sp.getBoolean(KEY_INSTALLED, false);
        if (mNewInstalled) {
            sp.edit().putBoolean(KEY_INSTALLED, true).commit();
        }
    }

    public static boolean isNewInstalled() {
        return mNewInstalled;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * True when the game's resources come with an OBB expansion file.
     */
    public static boolean isObbEnable() {
        return StartupConfig.isObbEnabled();
    }

    public static String getPackageName() {
        return mContext.getPackageName();
    }

    public static int getApkVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getApkVersionCode", e);
            return 0;
        }
    }

    public static String getFilesDir() {
        return mContext.getFilesDir().getAbsolutePath();
    }

    public static String getMacAddress() {
        return UpdateUtils.getMacAddress(mContext);
    }

    /**
     * A random id made on the first call after install and kept from then on.
     */
    public static String getUuid() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
