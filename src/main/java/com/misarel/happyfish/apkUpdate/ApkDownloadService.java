/*
 * Downloads an APK update on a background thread, shows its progress as an ongoing notification,
 * and hands the finished file to the system package installer. onStart reads the URL and target
 * path from the intent extras and calls download, whose daemon thread runs downloadApk. Each
 * download reserves a random id in notificationIdSet, and while that set is non-empty any new
 * start request is ignored. When a download ends, whether it succeeds or fails, its id is released
 * and the service stops itself once no ids remain.
 */
package com.misarel.happyfish.apkUpdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.notification.Notifier;
import com.misarel.happyfish.utils.LogUtils;
import com.misarel.poseidon.HttpUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ApkDownloadService extends Service {
	public static final String URL_KEY = "url";
	public static final String FILE_KEY = "file";
	/**
	 * Shared statics naming the download in progress; downloadApk sets them when it begins and
	 * resets them to null when it finishes or fails.
	 */
	public static String mCurrentDownloadUrl = null;
	public static String mCurrentDownloadFile = null;
	
	private NotificationManager notificationManager = null;
	/**
	 * Ids of notifications for downloads still running; synchronized because the main thread reads
	 * the set in onStart while the download thread adds and removes ids.
	 */
	private Set<Integer> notificationIdSet = 
			Collections.synchronizedSet(new HashSet<Integer>());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Any live id means a download is already running, so this request is dropped.
		if(notificationIdSet.size() > 0){
			return;
		}
		if (intent != null) {
			final String url = intent.getExtras().getString(URL_KEY);
			final String file = intent.getExtras().getString(FILE_KEY);
			if(mCurrentDownloadUrl == url && mCurrentDownloadFile == file) {
				return;
			}
			download(url, file);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.log("i'm created!");

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void download(final String url, final String file) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk(url, file);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void onDestroy() {
		LogUtils.log("i'm destroyed!");
	}

	/**
	 * Rebuilds and reposts the whole notification for each progress value. process is a percentage
	 * from 0 to 100, shown both as text and on a progress bar whose maximum is 100; posting under
	 * the same notificationId replaces the earlier notification.
	 */
	private void updateNotification(int notificationId, int process) {
		String tickerText = getString(R.string.android_updates_start_download);
		
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_view_sample);
		remoteViews.setTextViewText(R.id.notificationTitle, getString(R.string.android_updates_download));
		remoteViews.setTextViewText(R.id.notificationPercent, String.valueOf(process));
		remoteViews.setProgressBar(R.id.notificationProgress, 100, process,false);

		Intent intent = new Intent(getBaseContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification brings MainActivity forward; FLAG_UPDATE_CURRENT refreshes an
		// existing pending intent that has the same request code, 0.
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		String channelId = com.misarel.happyfish.notification.Notifier.getDefaultNotificationChannel();
		Notifier.createNotificationChannel(getBaseContext(), notificationManager, channelId);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), channelId)
				.setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis())
				.setTicker(tickerText)
				.setCustomContentView(remoteViews)
				.setOngoing(true)
				.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * Drops the id from the live set before cancelling, so the size check in downloadApk already
	 * sees it gone.
	 */
	private void removeNotification(int notificationId) {
		notificationIdSet.remove(notificationId);
		notificationManager.cancel(notificationId);
	}

	@SuppressWarnings("deprecation")
	private void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String authority = getPackageName() + ".provider";
			File file = new File(filePath);
			uri = FileProvider.getUriForFile(this, authority, file);
		} else {
			uri = Uri.fromFile(new File(filePath));
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	private int getNewNotificationId() {
		// Gives a random id from 77 to 1076, because Math.random()*1000 truncates to 0–999 and 77
		// is added. A collision with a live id makes it retry recursively, and the chosen id is
		// reserved in the set before it is returned.
		int notificationId = (int) (Math.random() * 1000) + 77;
		if(notificationIdSet.contains(notificationId)){
			return getNewNotificationId();
		} else {
			notificationIdSet.add(notificationId);
			return notificationId;
		}
		
	}
	
	private void downloadApk(String url, String file) {
		final int notificationId = getNewNotificationId();
		try {
			mCurrentDownloadUrl = url;
			mCurrentDownloadFile = file;
			final int[] lastProgress = { -1 };
			HttpUtils.downloadFromUrl(url, file, new HttpUtils.ProgressListener() {
				
				@Override
				public void update(long current, long total) {
					// Percent done, e.g. 512 of 2048 bytes gives 25; the notification is reposted
					// only when this integer differs from the last value posted.
					int progress = (int) (current * 100 / total);
					if (progress == lastProgress[0])
						return;
					lastProgress[0] = progress;
					updateNotification(notificationId, progress);
				}
			});
			// Cleared before installing, so the statics no longer report this download while the
			// installer is shown.
			mCurrentDownloadUrl = null;
			mCurrentDownloadFile = null;
			
			installApk(file);
			removeNotification(notificationId);
			if (notificationIdSet.size() == 0) {
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentDownloadUrl = null;
			mCurrentDownloadFile = null;
			removeNotification(notificationId);
			if (notificationIdSet.size() == 0) {
				stopSelf();
			}
		}
	}
}
