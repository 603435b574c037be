/*
 * Relays the host activity's lifecycle hooks from IAppActivityManager to SDK controller singletons
 * for rewarded ads, Facebook, Firebase and the GDPR helper. Controllers reached by reflection are
 * guarded by StartupConfig flags, and any exception is printed and swallowed, so a missing class
 * or method skips only that SDK. onCreate stores the activity in a static field that onResume
 * later passes to AgreementDialogHelper, so onCreate has to run first. onCreateWhenSplashing
 * starts a background lookup of the advertising ID and stores the result in MetaInfo.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.facebook.FacebookAPI4;
import com.misarel.happyfish.gdpr.GDPRCheckHelper;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.happyfish.offerwall.ADRewardADController;
import com.misarel.happyfish.notification.FirebaseCtl;
import com.misarel.happyfish.sdk.ISDKMethod;
import com.misarel.happyfish.views.AgreementDialogHelper;
import com.misarel.poseidon.MetaInfo;

public class AppActivity implements IAppActivityManager {
    private static final String TAG = "AppActivity";
    /**
     * Holds the activity last passed to onCreate; onResume reads this field instead of its own
     * argument.
     */
    private static Activity mActivity;

    @Override
    public void onCreate(Activity activity) {
        Log.d(TAG, "AppActivity onCreate fb");
        mActivity = activity;
        // Facebook is initialized first here; onDestroy tears it down and onActivityResult feeds
        // it results.
        FacebookAPI4.getInstance().init(activity);
		
        Log.d(TAG, "AppActivity InMobi init");

        GspController.getInstance().initGSP(activity);
            
        FirebaseCtl.getInstance().init(activity);
        ADRewardADController.getInstance().onCreate(activity);

        GDPRCheckHelper.setActivity(activity);
        if (StartupConfig.isMLHuaweiPayEnabled()) {
            try {
                // Loading by name avoids a direct reference to HuaWeiController; a missing class
                // or method lands in the catch and startup continues.
                Class<?> cls = Class.forName("com.misarel.happyfish.payment.HuaWeiController");

                Object instance = cls.getMethod("getInstance").invoke(null);
                // init receives the Application from MainApplicationWrapper and runs before
                // connect, which binds the same instance to this activity.
                cls.getMethod("init", new Class[]{Application.class, boolean.class}).invoke(instance, MainApplicationWrapper.application, false);
                cls.getMethod("connect", new Class[]{Activity.class}).invoke(instance, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Unlike the other two blocks, the check is negated: AdjustController is set up unless the
        // MiOverseas flag is on.
        if (!(StartupConfig.isSDKMiOverseasEnabled())) {
            try {
                Class<?> cls = Class.forName("com.misarel.happyfish.AdjustController");

                Object instance = cls.getMethod("getInstance").invoke(null);
                cls.getMethod("init", new Class[]{Activity.class}).invoke(instance, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } 
        if (StartupConfig.isSDKGoogleLoginEnabled()) {
            try {
                Class<?> cls = Class.forName("com.misarel.happyfish.GoogleSDKController");

                Object instance = cls.getMethod("getInstance").invoke(null);
                // The login flow this starts reports back through onActivityResult, which forwards
                // to the same controller under the same flag.
                cls.getMethod("init", new Class[]{Activity.class}).invoke(instance, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(Activity activity){
        ADRewardADController.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity){
        ADRewardADController.getInstance().onStop(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ADRewardADController.getInstance().onPause(activity);
        // The flag is read again on every call, so pause and resume reach HuaWeiController only in
        // builds where onCreate also initialized it.
        if (StartupConfig.isMLHuaweiPayEnabled()) {
            try {
                Class<?> cls = Class.forName("com.misarel.happyfish.payment.HuaWeiController");
                Object instance = cls.getMethod("getInstance").invoke(null);
                cls.getMethod("onPause", new Class[]{Activity.class}).invoke(instance, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        ADRewardADController.getInstance().onResume(activity);
        if (StartupConfig.isMLHuaweiPayEnabled()) {
            try {
                Class<?> cls = Class.forName("com.misarel.happyfish.payment.HuaWeiController");
                Object instance = cls.getMethod("getInstance").invoke(null);
                cls.getMethod("onResume", new Class[]{Activity.class}).invoke(instance, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Uses the stored static activity rather than the argument; the two differ only if
        // onCreate received a different activity.
        AgreementDialogHelper.onActivityResume(mActivity);
    }

    @Override
    public void onDestroy(Activity activity) {
        ADRewardADController.getInstance().onDestroy(activity);
        FacebookAPI4.getInstance().onDestroy(activity);
    }

    @Override
    public void willQuitGame(int exitCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fb
        FacebookAPI4.getInstance().onActivityResult(requestCode, resultCode, data);
        // Request codes are not filtered here, so every handler receives every result, in this
        // order.
        ADRewardADController.getInstance().onActivityResult(requestCode, resultCode, data);
        GDPRCheckHelper.onActivityResult(requestCode, resultCode, data);
        if (StartupConfig.isMLHuaweiPayEnabled()) {
            try {
                Class<?> cls = Class.forName("com.misarel.happyfish.payment.HuaWeiController");
                Object instance = cls.getMethod("getInstance").invoke(null);
                cls.getMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class}).invoke(instance, requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Results go to GoogleSDKController under the Google login flag, as onCreate sets it up.
        if (StartupConfig.isSDKGoogleLoginEnabled()) {
            try {
                Class<?> cls = Class.forName("com.misarel.happyfish.GoogleSDKController");
                Object instance = cls.getMethod("getInstance").invoke(null);
                cls.getMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class}).invoke(instance, requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateWhenSplashing(Activity activity) {
        ADRewardADController.getInstance().onCreateWhenSplashing(activity);
        // The ID lookup starts during the splash phase, before onCreate.
        getGoogleId(activity);
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false leaves the key event unconsumed.
        return false;
    }

    /**
     * A new thread per call, because getAdvertisingIdInfo blocks and must not be called on the
     * main thread.
     */
    public void getGoogleId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    Log.d(TAG, "AppActivity setGoogleId:" + adInfo.getId());
                    // On any failure, including missing Play services, the trace is printed and
                    // setGoogleId is not called.
                    MetaInfo.setGoogleId(adInfo.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onUpdate(){

    }

    @Override
    public boolean onBackPressed(){
        // True means the ad controller consumed the back press; false lets the host handle it.
        if (ADRewardADController.getInstance().onBackPressed()) {
            return true;
        }

        return false;
    }

    public static boolean isCanAccessHuaWeiSdk() {
        return true;
    }

    @Override
    public ISDKMethod getSDKControllerInstance() {
        // Always null, so callers get no ISDKMethod controller from this class.
        return null;
    }
}
