/*
 * Collects candidate update URLs and a version name in static fields, then on startUpdate walks
 * the URLs on the handler's thread. The first http(s) link ending in ".apk" triggers an
 * install-permission check and, if granted, starts ApkDownloadService with a target path under the
 * external files dir. Any other link is opened with ACTION_VIEW, and the loop moves to the next
 * URL only if no activity can handle it. init must run before startUpdate, since getInstance
 * returns null until then.
 */
package com.sdk.apkupdate;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.misarel.android.CommonCallback;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.permission.HeExPermissionMgr;
import com.misarel.poseidon.MetaInfo;

import java.util.ArrayList;
import java.util.List;

public class ApkUpdateHelper {

    static final String TAG = ApkUpdateHelper.class.getName();

    /**
     * Static, so callers can fill the list before the instance exists; the order of addUrl calls
     * is the order the URLs are tried.
     */
    private static List<String> urlsList = new ArrayList<>();
    private static String versionName = "";
    private Context context;

    static ApkUpdateHelper instance = null;

    public static ApkUpdateHelper getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; contexts passed in later calls are ignored.
     */
    public static ApkUpdateHelper init(Context context) {
        if (instance == null) {
            instance = new ApkUpdateHelper(context);
        }
        return instance;
    }

    private ApkUpdateHelper(Context context) {
        this.context = context;
        // A Handler built without a Looper binds to the calling thread, so init must run on the
        // main thread for posts to reach the UI.
        uiThreadHandler = new Handler();
    }

    private Handler uiThreadHandler = null;


    public static void clearUrlList() {
        urlsList.clear();
    }

    public static void addUrl(String url) {
        urlsList.add(url);
    }

    public static void setVersionName(String version) {
        versionName = version;
    }

    public static void startUpdate() {
        ApkUpdateHelper.getInstance().showDownloadDialogInBackground(versionName, urlsList);
    }


    /**
     * 依次尝试更新地址：apk直链则下载，否则交给系统打开
     *
     * @param versionName 版本名称
     * @param urlList     网址
     */
    public void showDownloadDialogInBackground(final String versionName, final List<String> urlList) {
        // Posted so Toast and startActivity run on the handler's thread, whatever thread calls
        // startUpdate.
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < urlList.size(); i++) {
                    String urlOfPackage = urlList.get(i);
                    // An https URL ending in ".apk" is downloaded and ends the loop, while one
                    // ending in ".html" is opened for viewing instead.
                    if ((urlOfPackage.startsWith("http://") || urlOfPackage.startsWith("https://")) && urlOfPackage.endsWith(".apk")) {
                        tryStartDownloadService(urlOfPackage);
                        Toast.makeText(context, R.string.android_updates_download, Toast.LENGTH_LONG).show();
                        // The toast and break follow issuing the permission request, not its
                        // result, so a denial does not fall through to later URLs.
                        break;
                    } else {
                        Uri url = Uri.parse(urlOfPackage);
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        try {
                            ApplicationActivity.mActivity.startActivity(intent);
                            break;
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * 确认安装权限
     *
     * @param url 地址
     */
    public void tryStartDownloadService(String url) {
        HeExPermissionMgr.getInstance().checkPermissionAndRequest(Manifest.permission.REQUEST_INSTALL_PACKAGES, new CommonCallback() {
            @Override
            public void onComplete(int status, String message) {
                // Status 1 is taken as granted; any other value only shows a toast.
                if (status == 1) {
                    startDownloadService(url);
                } else {
                    Toast.makeText(context, "need permission to install package", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * 开始下载
     *
     * @param url 地址
     */
    private void startDownloadService(String url) {
        Intent intent = new Intent(context, ApkDownloadService.class);
        intent.putExtra(ApkDownloadService.URL_KEY, url);
        // The target is the external files dir plus the package name and ".apk", so every update
        // is written to the same file name.
        intent.putExtra(ApkDownloadService.FILE_KEY, getDownloadPath() + "/" + MetaInfo.getPackageName() + ".apk");

        context.startService(intent);
    }


    /**
     * 返回文件保存路径
     *
     * @return String
     */
    public String getDownloadPath() {
        return MetaInfo.getExternalFilesDir();
    }
}
