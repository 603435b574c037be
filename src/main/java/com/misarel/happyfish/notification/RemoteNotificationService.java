/*
 * Runs a background thread, for as long as the service exists, that polls a server for a message
 * and posts it through Notifier. onCreate starts the thread. onDestroy stops it by setting the
 * volatile destroyed flag and interrupting the sleep. Each cycle fetches first, then sleeps for
 * the configured interval.
 */
package com.misarel.happyfish.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.utils.LogUtils;
import com.misarel.poseidon.HttpUtils;
import com.misarel.poseidon.MetaInfo;

/**
 * Service用于读取远端(Server)的Push信息，每隔一段时间读取一次信息，
 * 如果得到的信息以c368开头且其余内容不是配置的空字符串，就启动通知并显示这条信息
 * 使用单独的线程，每隔StartupConfig中配置的分钟数读取一次远端Push数据
 */
public class RemoteNotificationService extends Service {
    private static final String TAG = "RemoteNotificationService";
    private Thread pollThread = null;
    /**
     * Marked volatile so the poll thread sees the flag that onDestroy sets on the main thread.
     */
    private volatile boolean destroyed = false;
    public RemoteNotificationService() {
        super();
    }

    public void onCreate() {
        Log.d(TAG, TAG + " onCreate");
        Log.d(TAG, TAG + " time = " + StartupConfig.getRemoteNotificationIntervalMinutes());
        super.onCreate();
        pollThread = new Thread() {
            public void run() {
                while (!destroyed) {
                    //检查推送消息
                    checkNotification();

                    // The interval is read on every cycle, so a changed configuration takes effect
                    // after the current sleep; the 60000L literal keeps the product in long
                    // arithmetic.
                    try {
                        //分钟(Minute)转换为毫秒(Millisecond)
                        sleep(StartupConfig.getRemoteNotificationIntervalMinutes() * 60000L);
                    } catch (InterruptedException e) {
                        return; // onDestroy
                    } catch (Exception e) {
                        LogUtils.e(RemoteNotificationService.class.getCanonicalName(), e);
                    }
                }
            }

            private void checkNotification() {
                try {
                    Log.d(TAG, TAG + " start");
                    String strURL;
                    String strResult;
                    String title = "";
                    Log.d(TAG, TAG + " 1");
                    Log.d(TAG, TAG + " " + StartupConfig.getServerHost());
                    Log.d(TAG, TAG + " " + StartupConfig.getRemoteNotificationServer());
                    // The query carries the values from MetaInfo.getMacAddress and
                    // MetaInfo.getUuid; the host and the path both come from StartupConfig.
                    strURL = "http://" + StartupConfig.getServerHost() + StartupConfig.getRemoteNotificationServer() + "?mac=" + MetaInfo.getMacAddress() + "&uuid=" + MetaInfo.getUuid();

                    Log.d(TAG, TAG + " url = " + strURL);

                    strResult = HttpUtils.stringFromUrl(strURL, -1);
                    Log.d(TAG, TAG + "RemoteNotificationService 2");
                    Log.d(TAG, TAG + " strResult1 = " + strResult);
                    // A null response throws here and is handled by the catch below, so the loop
                    // simply waits for the next cycle.
                    strResult = strResult.trim();
                    Log.d(TAG, TAG + " strResult2 = " + strResult);
                    Log.d(TAG, TAG + " emptyString = " + StartupConfig.getRemoteNotificationEmptyString());
                    if (strResult.startsWith("c368")) {
                        // substring(4) drops exactly the four prefix characters; for example,
                        // "c368Hello" gives "Hello", which is used as both the title and the text.
                        title = strResult.substring(4);
                        Log.d(TAG, TAG + " strResult3 = " + title);
                        if (!title.equals(StartupConfig.getRemoteNotificationEmptyString())) {
                            // Every remote message uses sequence 1000, so each new one replaces
                            // the last one shown, and it still passes through the permission,
                            // switch and daily-limit checks in notify.
                            new Notifier(RemoteNotificationService.this).notify("", "", "0", 1000, title, title, "");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, TAG + " Unable to get remote notification");
                    e.printStackTrace();
                }
            }
        };

        pollThread.start();
    }

    public void onDestroy() {
        destroyed = true;
        pollThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
