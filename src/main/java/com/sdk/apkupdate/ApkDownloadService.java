/*
 * Runs a started service that downloads one APK on a background daemon thread, shows its progress
 * in an ongoing notification, and then launches the system installer on the saved file. onStart
 * reads the url and file extras and passes them to download, which spawns a thread running
 * downloadApk. downloadApk claims a random notification id and saves the file through HttpUtils,
 * refreshing the notification only when the percentage changes. It then installs the file, removes
 * the notification and stops the service once no ids remain. notificationIdSet also marks the
 * service as busy, and the public static fields expose the active url and file while a download
 * runs.
 */
package com.sdk.apkupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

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


    /**
     * Intent extra keys; ApkUpdateHelper.startDownloadService puts the source URL and the target
     * file path under these.
     */
    public static final String URL_KEY = "url";
    public static final String FILE_KEY = "file";


    private NotificationManager notificationManager = null;
    /**
     * Holds the ids of downloads in progress; it is synchronized because the download thread adds
     * and removes ids while onStart reads its size on the main thread.
     */
    private Set<Integer> notificationIdSet = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Set for the span of downloadApk and reset to null on both success and failure.
     */
    public static String mCurrentDownloadUrl = null;
    public static String mCurrentDownloadFile = null;


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // An id enters the set only once a download thread starts, so a non-empty set means a
        // download is still running and this intent is dropped.
        if (notificationIdSet.size() > 0) {
            // dont allow download more than one apk at same time.
            return;
        }

        if (intent != null) {
            String url = intent.getExtras().getString(URL_KEY);
            String file = intent.getExtras().getString(FILE_KEY);

            if (mCurrentDownloadUrl != url || mCurrentDownloadFile != file) {
                download(url, file);
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log("i'm created!");

        // Cached for updateNotification and removeNotification, which both rely on it.
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * start a daemon thread to download the apk
     */
    public void download(final String url, final String file) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk(url, file);
            }
        });
        // Marked daemon, so this thread does not hold up JVM shutdown.
        downloadThread.setDaemon(true);
        downloadThread.start();
    }

    @Override
    public IBinder onBind(Intent start) {
        // Started-only service: binders get no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtils.log("i'm destroyed!");
    }


    /**
     * Rebuilds the whole notification under the same id each time, so notify replaces the previous
     * one instead of stacking; downloadProgress is a 0–100 percentage shown as text and on a bar
     * whose maximum is 100.
     */
    private void updateNotification(int notificationId, int downloadProgress) {
        Log.d("ApkDownloadService", "updateNotification");
        String content = getString(R.string.android_updates_start_download);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view_sample);
        contentView.setTextViewText(R.id.notificationTitle, getString(R.string.android_updates_download));
        contentView.setTextViewText(R.id.notificationPercent, String.valueOf(downloadProgress));
        contentView.setProgressBar(R.id.notificationProgress, 100, downloadProgress, false);

        // 点击下载进度的notification时，跳回APP
        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0 and refreshes it;
        // Android 12+ requires an explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, flags);


        String notificationChannelId = Notifier.getDefaultNotificationChannel();

        // Ensures the channel exists before notifying, since on Android 8+ a notification posted
        // to a missing channel is not shown.
        Notifier.createNotificationChannel(getBaseContext(), notificationManager, notificationChannelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), notificationChannelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setTicker(content)
                .setCustomContentView(contentView)
                .setOngoing(true)
                .setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * Drops the id before cancelling, so the caller's following size check already sees it gone.
     */
    private void removeNotification(int notificationId) {
        notificationIdSet.remove(notificationId);
        notificationManager.cancel(notificationId);
    }


    private void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            //参数2:清单文件中provider节点里面的authorities ；参数3:共享的文件，即apk包的file类
            //通过FileProvider 创建一个 content 类型的 Uri
            uri = FileProvider.getUriForFile(this, getPackageName()+".provider", new File(filePath));
        }else {
            uri = Uri.fromFile(new File(filePath));
        }



        //设置intent的data和Type属性
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because startActivity is called from a Service; READ_URI_PERMISSION
        // lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }



    /**
     * Picks a random id from 77 to 1076 and retries recursively on a collision, then registers it.
     * For example, Math.random() of 0.5 gives 500 + 77 = 577.
     */
    private int getNewNotificationId() {
        int notificationId = (int) (Math.random() * 1000) + 77;

        if (notificationIdSet.contains(notificationId)) {
            return getNewNotificationId();
        } else {
            notificationIdSet.add(notificationId);
            return notificationId;
        }
    }

    /**
     * download the apk from path, and save it to file.
     * after download complete, install the apk.
     *
     * @param path String
     * @param file String
     */
    private void downloadApk(final String path, final String file) {
        // Claimed before the try, so the catch block can always release it.
        final int notificationId = getNewNotificationId();
        try {
            mCurrentDownloadUrl = path;
            mCurrentDownloadFile = file;

            //长度为1的数组，存放上一次的下载进度
            final int lastProgress[] = new int[]{-1};

            // download the apk
            // 通过notification来显示下载进度，下载进度有变化才更新
            HttpUtils.downloadFromUrl(path, file, new HttpUtils.ProgressListener() {
                @Override
                public void update(long itemsDone, long itemsTotal) {
                    // Multiplies in long before dividing, e.g. 2,500,000 of 10,000,000 bytes gives
                    // 250,000,000 / 10,000,000 = 25.
                    int progress = (int) (itemsDone * 100 / itemsTotal);

                    if (progress == lastProgress[0]) {
                        return;
                    } else {
                        lastProgress[0] = progress;
                        updateNotification(notificationId, progress);
                    }
                }
            });

            // Reached once downloadFromUrl returns, so the file is treated as complete from here
            // on.
            mCurrentDownloadUrl = null;
            mCurrentDownloadFile = null;

            // install the apk after download
            installApk(file);

            // remove the notification after starting install
            removeNotification(notificationId);

            // stop self if job is done.
            if (notificationIdSet.size() == 0) {
                // Ends the service only when no other download id remains.
                stopSelf();
            }

        } catch (Exception ex) {
            // Any failure, including one from installApk, releases the same state as success, so
            // the next onStart is not blocked.
            ex.printStackTrace();
            mCurrentDownloadUrl = null;
            mCurrentDownloadFile = null;
            removeNotification(notificationId);
            if (notificationIdSet.size() == 0) {
                stopSelf();
            }
        }
    }
}
