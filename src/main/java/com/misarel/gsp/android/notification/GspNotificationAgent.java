/*
 * Reads the notification settings and, when they are switched on, starts one of two push channels:
 * GCM registration or the GCN polling service. It also turns each incoming message into a
 * status-bar notification. On the GCM path, a device without a registration id asks GCM for one,
 * and the id later reaches the GSP server through GSPGCMIntentService.onRegistered. A device that
 * already has an id posts it to the GSP server from a background task, using
 * ServerUtilities.register, and drops its GCM registration if that fails. The single shared
 * instance keeps the mode flag and the pending task that destroy later reads.
 */
package com.misarel.gsp.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.GspModule;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.gcn.NotificationService;

import java.lang.reflect.Method;
import java.util.Map;

public class GspNotificationAgent implements GspModule {
    /**
     * Set when a server-registration task is created and cleared in onPostExecute, so destroy only
     * has a task to cancel while one may still be running.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Static and set only by an init call that reaches a service branch, so destroy runs GCM
     * teardown only if the most recent such init chose GCM.
     */
    private static boolean isGcm = false;
	/**
	 * Created eagerly with a private constructor, so every caller shares this one instance and its
	 * task and mode state.
	 */
	private static GspNotificationAgent instance = new GspNotificationAgent();
    public static final String LOG_TAG = GspNotificationAgent.class.getName();

    /**
     * 支持的通知推送通道类型
     */
    public enum TYPE {
        GCM, GCN
    }

    private GspNotificationAgent() {
        mRegisterTask = null;
    }

    public static GspNotificationAgent getInstance() {
        return instance;
    }

    @Override
    public Map moduleInfo() throws GspException {
        return null;
    }


    /**
     * push notification
     *
     * @param context Android Context
     * @throws GspException
     */
    public void init(Context context) throws GspException {
        Log.d(LOG_TAG, ">>>>> Begin init Gsp Notification Module >>>>>");
        Map<String, Object> map = GspConfigManager.getInstance().getNotificationConfig(context);
        // A missing or empty config stops setup with an exception rather than leaving the module
        // half-configured.
        if (map == null || map.isEmpty()) {
            throw new GspException(" Notification module init interrupt, the config is null ");
        }
        String openStatus = (String) map.get("is_open");
        String serviceType = (String) map.get("service_type");
        if (openStatus == null) {
            throw new GspException(" Notification module init interrupt, the is_open is null ");
        }
        if (serviceType == null) {
            throw new GspException(" Notification module init interrupt, the service_type is null ");
        }
        // Both keys are checked before this, so even a disabled config must carry them; only
        // "true" in any letter case continues, and "yes" or "1" returns silently.
        if (!openStatus.equalsIgnoreCase("true")) {
            return;
        }

        // Compared to the enum names without case, so "gcm" selects GCM; a value matching neither
        // name returns without starting anything.
        if (serviceType.equalsIgnoreCase(GspNotificationAgent.TYPE.GCM.toString())) {
            isGcm = true;
            String senderId = (String) map.get("sender_id");
            if (senderId == null || "".equalsIgnoreCase(senderId)) {
                throw new GspException(" Notification module init interrupt, the sender_id is required ");
            }
            Log.d(LOG_TAG, "notification module ,the senderId=" + senderId);

            registeredForGcm(context, senderId);

        }
        else if (serviceType.equalsIgnoreCase(GspNotificationAgent.TYPE.GCN.toString())) {
            isGcm = false;
            String pushUrl;
            // Period and URL are passed on unchecked and may be null here.
            String period = (String) map.get("loop_period");
            pushUrl = (String) map.get("push_url");
            // The app id and secret travel to the service as intent extras.
            String gspAppId = GspMetaHive.getInstance().getGspAppId();
            String gspAppKey = GspMetaHive.getInstance().getGspAppSecret();
            registeredForGcn(context, gspAppId, gspAppKey, period, pushUrl);
        }
    }

    /**
     * 收到游戏用户 id 后重新初始化模块，以便注册推送
     * @param gameUserId
     * @throws GspException
     */
    public void setGameUserId(String gameUserId) throws GspException {
        // Re-running init is what retries GCM server registration, which was skipped while no game
        // user id existed; without a stored context nothing happens and nothing is thrown.
        Context context = GspEnvironment.getInstance().getAndroidContext();
        if (context != null) {
            GspNotificationAgent.getInstance().init(context);
        }
	}

    /**
     * 启动 GCN 轮询服务
     */
    public void registeredForGcn(Context context, String gspAppId, String gspAppKey, String period, String pushUrl){
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("gspAppId", gspAppId);
        intent.putExtra("gspAppKey", gspAppKey);
        intent.putExtra("period", period);
        intent.putExtra("pushurl", pushUrl);
        // Extras use the keys gspAppId, gspAppKey, period and the all-lowercase pushurl.
        context.startService(intent);
    }

    /**
     * Register in Google Cloud Messaging server
     *
     * @param context  Android Context
     * @param senderId Google Project Number
     */
    private void registeredForGcm(final Context context, final String senderId) {

        // 设备或清单不支持 GCM 时直接返回
        try {
            // Any failure here is only logged, so init still returns normally on devices without
            // Google services.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
        } catch (Exception ee) {
            ee.printStackTrace();
            Log.i("registeredOnGCMServer", "no google api service");
            return;
        }

        final String regId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "notification module ,从Google服务器获得的RegistrationId=" + regId);
        if (regId.equals("")) {
            /**
             * 若regId为空，则说明设备未注册GCM
             */
            Log.d(LOG_TAG, "notification module ,从Google服务器获得的RegistrationId是空串，重新注册");
            // The new id arrives later through GSPGCMIntentService.onRegistered, which performs
            // the server registration itself.
            GCMRegistrar.register(context, senderId);
        }
        else {
            final String gameUserId = GspMetaHive.getInstance().getGameUserId();
            Log.d(LOG_TAG, ">>>>> gameUserId=" + gameUserId);
            
            // Without a game user id the server call cannot be built; setGameUserId later re-runs
            // init to reach this point again.
            if (gameUserId == null || "".equalsIgnoreCase(gameUserId)) {
                Log.d(LOG_TAG, ">>>>> gameUserId is null,return...");
                return;
            }
                        
            // AsyncTask needs a Looper on the calling thread
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }           
            // 无论是否已经注册都向 GSP 服务端注册
            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String macAddress = GspMetaInfo.getMacAddress(context);
                    Log.d(LOG_TAG, "macAddress=" + macAddress);
                    // This blocks through up to five attempts with doubling waits (for example
                    // 2500, 5000, 10000 and 20000 ms), which is why it runs off the calling
                    // thread.
                    boolean registered = ServerUtilities.register(context, gameUserId, regId,
                            macAddress);
                    // At this point all attempts to register with the app
                    // server failed, so we need to unregister the device
                    // from GCM - the app will try to register again when
                    // it is restarted. Note that GCM will send an
                    // unregistered callback upon completion, but
                    // GSPGCMIntentService.onUnregistered() will ignore it.
                    if (!registered) {
                        GCMRegistrar.unregister(context);
                    }
                    else {
                        Log.d(LOG_TAG, "notification module ,成功将从GCM获得的RegId注册到GSP服务端");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clearing here stops destroy from cancelling a task that has already
                    // finished.
                    mRegisterTask = null;
                }
            };
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
                // chosen explicitly to avoid queuing behind other tasks.
                mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else {
                // doInBackground ignores its arguments, so these nulls only satisfy the varargs
                // call.
                Void[] params = {null, null, null};
                mRegisterTask.execute(params);
            }
        }
    }

    public void destroy(Context context) {
        if (mRegisterTask != null) {
            // Cancelling with interrupt wakes the retry sleep in ServerUtilities.register, which
            // then stops retrying and returns false.
            mRegisterTask.cancel(true);
        }
        if (isGcm) {
            GCMRegistrar.onDestroy(context);
        }
    }


    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    public void handleNotification(Context context, String msg, String id, int nid) {
        // The tray notification comes first, then an in-app broadcast carrying the message under
        // "gsp.notify", then the receipt report.
        generateNotification(context, msg, id, nid);
        Intent intent = new Intent("com.misarel.gsp.android.notification.HANDLE_MESSAGE");
        intent.putExtra("gsp.notify", msg);
        context.sendBroadcast(intent);
        // onMessage turns missing extras into empty strings, so a message without an id or text
        // shows a notification but is not reported.
        if (id.length() > 0 && msg.length() > 0) { // 88 dc
            Log.d(LOG_TAG, "ready dc 88 point");
            GspDcAgent.dcReceiveNotification_88(context, id, null);
        }
    }

    /**
     * Build systemtray notification for this app.
     */
    private void generateNotification(Context context, String msg, String id, int nid) {
        // The app name serves as both the notification title and the channel name.
        String title = GspMetaInfo.getAppName(context);
        Intent notificationIntent;
        int icon = GspMetaInfo.getIcon(context);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        //点击通知，直接打开应用程序
        String packageName = context.getApplicationInfo().packageName;
        // Tapping opens the app's own launch activity with id and msg attached; the flags bring an
        // existing instance to the front instead of stacking a new one.
        notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("msg", msg);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // One PendingIntent per nid, so each notification opens with its own extras.
        PendingIntent intent = PendingIntent.getActivity(context, nid, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Older releases use the legacy constructor, and setLatestEventInfo is reached by
        // reflection because newer SDKs no longer declare it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notification = null;
            try {
                notification = new Notification(icon, msg, when);
                Method mtd = Notification.class.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                mtd.invoke(notification, context, title, msg, intent);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        else {
            Notification.Builder builder = new Notification.Builder(context);
            // From API 26 a notification without a channel is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no second channel, so repeating
                // this for every message is harmless.
                notificationManager.createNotificationChannel(new NotificationChannel(LOG_TAG, title,
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId(LOG_TAG);
            }
            notification = builder.setContentTitle(title).setContentText(msg)
                    .setContentIntent(intent).setSmallIcon(icon).setWhen(when)
                    .build();
        }

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The id decides replacement: two messages that both default to nid 0 show as one
        // notification, the second replacing the first.
        notificationManager.notify(nid, notification);
    }

}
