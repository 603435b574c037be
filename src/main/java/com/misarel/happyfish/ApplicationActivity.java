/*
 * Runs the game screen: onCreate sets up a HandlerThread that stands in as the game thread, shows
 * the game layout and starts the notification, crash, analytics, payment, billing and tracking
 * parts. Every later lifecycle, result, key and back call is handed to AppActivityManager. The
 * three game-thread methods post to that thread's handler instead of the main thread used by
 * ActivityViewBase, so they need onCreate to have run first. After onDestroy the thread quits and
 * later posts are not delivered.
 */
package com.misarel.happyfish;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.jira.CrashManager;
import com.misarel.happyfish.firebase.FirebaseAnalyticsCtl;
import com.misarel.happyfish.iabutils.IabJNIHelper;
import com.misarel.happyfish.permission.HeExPermissionMgr;
import com.misarel.happyfish.offerwall.ADPartyTrackController;
import com.misarel.happyfish.notification.LocalNotificationManager;
import com.misarel.happyfish.notification.PushNotificationUtils;
import com.misarel.happyfish.notification.RemoteNotificationService;
import com.sdk.apkupdate.ApkUpdateHelper;

/**
 * The game screen. The engine's renderer is not part of this build, so the view is a placeholder;
 * the game thread is a queue that the Java side posts the game's callbacks to. Its lifecycle goes
 * to AppActivityManager.
 */
public class ApplicationActivity extends ActivityViewBase {
    private static final String TAG = ApplicationActivity.class.getSimpleName();

    /**
     * The host activity while the game screen is up.
     */
    public static MainActivity mActivity = null;

    /**
     * Started in onCreate and quit in onDestroy; its looper backs mGLHandler.
     */
    private HandlerThread mGLThread = null;
    private Handler mGLHandler = null;

    public ApplicationActivity(MainActivity context) {
        super(context);
    }

    /**
     * True when the game runs in Chinese: the single-language build is the Chinese one.
     */
    public static boolean isUseCnLanguange() {
        return !StartupConfig.isMultiLanguageEnabled();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Set before any part below starts, so a part that reads ApplicationActivity.mActivity
        // while initialising finds it set.
        mActivity = mContext;
        // The thread is started before getLooper is called, since getLooper answers null for a
        // thread that is not yet alive.
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        mContext.setContentView(R.layout.game_view);
        AppActivityManager.getInstance().onCreate(mContext);
        LocalNotificationManager.getInstance().init(mContext);
        // The remote notification service starts only when a RemoteNotificationServer string is
        // set; StartupConfig answers "" when it is missing.
        if (!StartupConfig.getRemoteNotificationServer().isEmpty()) {
            mContext.startService(new Intent(mContext, RemoteNotificationService.class));
        }
        CrashManager.feedbackCrashes();
        FirebaseAnalyticsCtl.getInstance().init(mContext);
        IPayManagerProxy.getInstance().init(mContext);
        // The Google billing helper is set up and resumed only in builds with GoogleMarketEnabled,
        // which keeps init and onResume in step.
        if (StartupConfig.isGoogleMarketEnabled()) {
            IabJNIHelper.getInstance().initialize(mContext);
        }
        ADPartyTrackController.getInstance().onCreate(mContext);
        // the game's self-update calls (clearUrlList, addUrl, startUpdate) reach this copy
        ApkUpdateHelper.init(mContext.getApplicationContext());
    }

    @Override
    public void onStart() {
        AppActivityManager.getInstance().onStart(mContext);
    }

    @Override
    public void onResume() {
        AppActivityManager.getInstance().onResume(mContext);
        if (StartupConfig.isGoogleMarketEnabled()) {
            IabJNIHelper.onResume();
        }
        LocalNotificationManager.getInstance().onResume();
        PushNotificationUtils.sendDC(mContext);
    }

    @Override
    public void onPause() {
        AppActivityManager.getInstance().onPause(mContext);
    }

    @Override
    public void onStop() {
        AppActivityManager.getInstance().onStop(mContext);
        LocalNotificationManager.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        AppActivityManager.getInstance().onDestroy(mContext);
        // quitSafely lets messages that are already due run and then stops the thread; posts after
        // this are not delivered.
        mGLThread.quitSafely();
    }

    @Override
    public void runOnGLThread(Runnable r) {
        // mGLHandler is null until onCreate, so a post before then throws.
        mGLHandler.post(r);
    }

    @Override
    public void queueEventOnGLThread(Runnable r) {
        mGLHandler.post(r);
    }

    @Override
    public void queueEventOnGLThread(Runnable r, int delayMillis) {
        mGLHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppActivityManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // Both the SDK listeners and the permission manager get each result.
        HeExPermissionMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return AppActivityManager.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onBackPressed() {
        return AppActivityManager.getInstance().onBackPressed();
    }
}
