/*
 * A static bridge links the game's native code to the APK download and install flow.
 * initWithActivity stores the activity and sets the download directory under the external files
 * dir for both this class and DownloadHelper. It must run before download, tryInstallApk or
 * returnAndroidHome, which rely on the stored activity and path. Finished downloads come back
 * through onDownloadEnd, which posts the result to the GL thread and into nativeOnDownloadEnd. The
 * other methods read installed version codes, list or delete files in the download directory, and
 * start the package installer or the home screen on the UI thread.
 */
package com.misarel.happyfish.userConvertToCN;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.misarel.happyfish.MainActivity;
import com.misarel.poseidon.MetaInfo;
import com.safedk.android.utils.Logger;

import java.io.File;

public class UserConvertToCNHelper {

    private static String TAG = "UserConvertToCNHelper";
    private static Activity m_activity;
    private static String downloadPath;

    public static void initWithActivity(Activity activity) {
        setActivity(activity);

        downloadPath = MetaInfo.getExternalFilesDir()+"/apkDownload";
        DownloadHelper.setDownloadPath(downloadPath);
        Log.d(TAG, "downloadPath=" + downloadPath);
    }

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    /**
     * Returns 0 both when no activity is set and when the package is not installed, so a 0 does
     * not tell these cases apart.
     */
    public static int getInstalledApkVersionCode(String pkgName) {
        int versionCode = 0;
        if (m_activity != null) {
            PackageManager pkManager = m_activity.getPackageManager();
            try {
                PackageInfo packageInfo = pkManager.getPackageInfo(pkgName, 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }
        Log.d(TAG, String.format("getInstalledApkVersionCode():hasActivity=%b,pkgName=%s,versionCode=%d", m_activity != null, pkgName, versionCode));
        return versionCode;
    }

    public static String getDownloadPath() {
        return downloadPath;
    }

    public static String getApksInDownloadDir() {
        Log.d(TAG, "getApksInDownloadDir,downloadPath=" + downloadPath);
        return FileHelper.getSuffixFilesInDir(downloadPath, ".apk");
    }

    public static boolean deleteFileInDownloadDir(String fileName) {
        File f = new File(downloadPath + "/" + fileName);
        // File.delete returns false when the file is missing as well as when deletion fails.
        return f.delete();
    }

    public static void download(String url, String saveName) {
        DownloadHelper.download(url, saveName);
    }

    public static void tryInstallApk(String filePath) {
        Log.d(TAG, "tryInstallApk,filePath=" + filePath + ",filePath=" + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "tryInstallApk, file is not exist, filePath=" + filePath);
            return;
        }

        Log.d(TAG, "tryInstallApk,start install! ,filePath=" + filePath);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(m_activity, m_activity.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The intent is started on the UI thread, and any exception there is only printed, so the
        // caller gets no result.
        m_activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    startActivitySafely(m_activity, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void returnAndroidHome() {
        Log.d(TAG, "returnAndroidHome");
        // ACTION_MAIN with CATEGORY_HOME brings up the launcher, which sends the app to the
        // background.
        final Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        m_activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    startActivitySafely(m_activity, home);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return;
    }

    // SafeDK wrapper around Activity.startActivity
    private static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; neither caller in this class passes one.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static void onDownloadEnd(final boolean succ, final String filePath) {
        // DownloadHelper's listener calls this on the download thread. Unless no activity is set,
        // the result goes through queueEventOnGLThread so that nativeOnDownloadEnd runs on the GL
        // thread, which requires the stored activity to be a MainActivity.
        Log.d(TAG, "onDownloadEnd,succ=" + succ + ",filePath=" + filePath);
        if (m_activity == null) {
            // 忽略不处理
            return;
        }
        ((MainActivity)m_activity).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnDownloadEnd(succ, filePath);
            }
        });
    }

    /**
     * succ is false on a download error and otherwise reflects whether the suffix was removed,
     * while filePath still ends in ".downloading".
     */
    private static native void nativeOnDownloadEnd(boolean succ, String filePath);
}
