/*
 * Singleton that turns a list of update URLs into one action. The first direct http(s) .apk link
 * is downloaded through ApkDownloadService after an install-packages permission check; otherwise
 * each link is offered to an app that can view it. init must run before getInstance or
 * startUpdate, which would otherwise get a null instance. The URL list and version are collected
 * in statics through clearUrlList, addUrl and setVersionName, and startUpdate hands them on.
 */
package com.misarel.happyfish.apkUpdate;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUpdateHelper {
	static final String TAG = ApkUpdateHelper.class.getName();
	static ApkUpdateHelper instance = null;

	private Context context = null;
	private Handler uiThreadHandler = null;
	private static List<String> urlsList = new ArrayList<String>();
	private static String versionName = "";

	private ApkUpdateHelper(Context context) {
		this.context = context;
		// Handler bound to the looper of the thread that calls init, so posted work runs on that
		// thread.
		this.uiThreadHandler = new Handler();
	}

	public static ApkUpdateHelper getInstance() {
		return instance;
	}

	public static ApkUpdateHelper init(Context context) {
		if (instance == null) {
			instance = new ApkUpdateHelper(context);
		}
		return instance;
	}

	public void showDownloadDialogInBackground(final String versionStr, final List<String> urlList) {
		uiThreadHandler.post(new Runnable() {
			public void run() {
				// Stops at the first URL that either starts a download or opens in a viewer; an
				// ActivityNotFoundException moves on to the next URL, and if none succeeds nothing
				// happens.
				for (int i = 0; i < urlList.size(); i++) {
					String url = urlList.get(i);
					if ((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".apk")) {
						ApkUpdateHelper.this.tryStartDownloadService(url);
						Toast.makeText(ApkUpdateHelper.this.context, R.string.android_updates_download, Toast.LENGTH_LONG).show();
						break;
					}
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						ApplicationActivity.mActivity.startActivity(intent);
						break;
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	public void tryStartDownloadService(final String url) {
		HeExPermissionMgr.getInstance().checkPermissionAndRequest(Manifest.permission.REQUEST_INSTALL_PACKAGES, new CommonCallback() {
			@Override
			public void onComplete(int responseCode, String responseMessage) {
				// A code of 1 is treated as granted; any other code only shows a toast.
				if(responseCode == 1) {
					startDownloadService(url);
				} else {
					Toast.makeText(ApkUpdateHelper.this.context, "need permission to install package", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void startDownloadService(String url) {
		Intent intent = new Intent(this.context, ApkDownloadService.class);
		intent.putExtra("url", url);
		// Fixed target such as downloadDir + "/" + package + ".apk", so every update writes to the
		// same file.
		intent.putExtra("file", getDownloadPath() + "/" + MetaInfo.getPackageName() + ".apk");
		this.context.startService(intent);
	}

	public String getDownloadPath() {
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// dir from MetaInfo is used in that case.
		File file = this.context.getExternalFilesDir(null);
		if(file != null) {
			return file.getAbsolutePath();
		} else {
			return MetaInfo.getFilesDir();
		}

	}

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
		// Passes the live static list rather than a copy, so changes made before the posted task
		// runs are seen.
		ApkUpdateHelper.getInstance().showDownloadDialogInBackground(versionName, urlsList);
	}
}
