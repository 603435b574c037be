package com.misarel.poseidon;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.update.UpdateUtils;

import java.io.File;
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
    private static final String KEY_UUID = "uuid";

    private static Context mContext = null;
    private static boolean mNewInstalled = false;
    private static String mGoogleId = "";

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

    public static String getApkVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "getApkVersion", e);
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A random id made on the first call and kept for as long as the app is installed.
     */
    public static String getUuid() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static String getMacAddress() {
        return UpdateUtils.getMacAddress(mContext);
    }

    /**
     * The folder the engine writes its native crash dumps (*.dmp) to; made when missing.
     */
    public static String getCrashLogDir() {
        File dir = new File(mContext.getFilesDir(), "crashlog");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getNetOperatorName() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The active network's type: "wifi", "mobile", "other", or "none" without a connection.
     */
    public static String getPhoneNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /**
     * The device's advertising id, as the Google Play services lookup answered it.
     */
    public static void setGoogleId(String googleId) {
        mGoogleId = googleId;
    }

    /**
     * The app's external files dir, or its files dir where there is no external storage.
     */
    public static String getExternalFilesDir() {
        File dir = mContext.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : getFilesDir();
    }
}
