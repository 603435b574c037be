/*
 * Carries the app's process-wide startup. attachBaseContext loads StartupConfig and
 * ResLocCommonConfig. onCreate, in the main process only, sets up metadata, networking, analytics,
 * ACRA crash sending and BuglyManager. initAfterAgreePolicy later starts each vendor SDK enabled
 * in StartupConfig, then the pay manager. The constructor stores the Application in a static field
 * and context is derived from it, so the static helpers (referrer storage, clearing user data,
 * quit and restart) work only after an instance exists and attachBaseContext has run.
 */
package com.misarel.happyfish.jira;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.misarel.happyfish.Debug.AppLifeTimeMgr;
import com.misarel.happyfish.IPayManagerProxy;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.config.ResLocCommonConfig;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.poseidon.DCProcessor;
import com.misarel.poseidon.FileUtils;
import com.misarel.poseidon.HttpUtils;
import com.misarel.poseidon.MetaInfo;

import org.acra.ACRA;
import org.acra.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

public class MainApplicationWrapper {
    private final static String TAG = MainApplicationWrapper.class.getSimpleName();

    /**
     * Static even though the constructor writes it, so all static methods share the single
     * Application; null until the constructor runs.
     */
    public static Application application = null;
    public static Context context = null;

    private static final String REFERRER_KEY = "refferrer";

    private static Intent startIntent;
    /**
     * Preference file name and, with REFERRER_KEY, the key used by saveReferrerValue and
     * getReferrerValue; changing either loses values saved earlier.
     */
    private static final String PREF_KEY = "com.misarel.happyfish.ReferrerReciever";

    public static Intent getStartIntent() {
        Log.d(TAG, TAG + " getStartIntent:" + (startIntent == null ? "null" : startIntent.toString()));
        return startIntent;
    }

    public static void setStartIntent(Intent startIntent) {
        MainApplicationWrapper.startIntent = startIntent;
        Log.d(TAG, TAG + " setStartIntent:" + (MainApplicationWrapper.startIntent == null ? "null" : MainApplicationWrapper.startIntent.toString()));
    }
    public MainApplicationWrapper(Application application){
        this.application = application;
    }

    public void attachBaseContext(Context base) {

        Log.d(TAG, ">>>>>MainApplicationWrapper attachBaseContext() start");
        // Read from the base context before onCreate; initAfterAgreePolicy later reads
        // StartupConfig's SDK flags.
        StartupConfig.init(base);
        ResLocCommonConfig.init(base);
        Log.d(TAG, TAG + " StartupConfig init 1...");

        context = application.getApplicationContext();
        Log.d(TAG, ">>>>>MainApplicationWrapper attachBaseContext() context:" + (context == null ? "null" : context.toString()));

        Log.d(TAG, String.format("cpu:%s ,SDK_INT:%d",
                Build.CPU_ABI,
                Build.VERSION.SDK_INT));

        Log.d(TAG, ">>>>>MainApplicationWrapper attachBaseContext() end");
    }

    public void onCreate() {
        String currentProcessName = getCurrentProcessNameByFile(application);
        String packageName = application.getPackageName();
        // Android creates the Application in every process of the app. Only the process named
        // after the package continues, so other processes skip all SDK and crash setup. A null
        // name also stops here.
        if (currentProcessName == null || !currentProcessName.equals(packageName)) {
            Log.d(TAG, "new process create ," + "processName=" + (currentProcessName == null ? null : currentProcessName));
            return;
        }
        Log.d(TAG, "package process create");
        Log.d(TAG, ">>>>>MainApplicationWrapper onCreate() ");
        context = application.getApplicationContext();
        Log.d(TAG, ">>>>>MainApplicationWrapper onCreate() context:" + (context == null ? "null" : context.toString()));

        Log.d(TAG, TAG + " MetaInfo init...1");
        MetaInfo.init(context);
        Log.d(TAG, TAG + " MetaInfo init...2");

        HttpUtils.init();

        // first_open is posted only on a fresh install; load steps 1 and 10 bracket the startup
        // work in between.
        if (MetaInfo.isNewInstalled()) {
            DCProcessor.postInstallToDC("first_open", "");
        }
        DCProcessor.postAppLoadStepToDC(1);
        AppLifeTimeMgr.getInstance().onAppLaunch();
        // Java crashes go to the crash log server through ACRA; the other reports go to BuglyManager's backend.
        ACRA.init(application);
        // The sender is set right after ACRA.init, so Java crash reports go to the host in the
        // CrashLogHost string resource.
        ErrorReporter.getInstance().setReportSender(new JavaCrashSender(context.getString(R.string.CrashLogHost)));
        // initBugly reads the launch count, version history and uid history from AppLifeTimeMgr,
        // so onAppLaunch above must run first.
        BuglyManager.initBugly(context);

        Class<?> appProxy;
        //如果该类不存在，会进入catch中
        try {
            appProxy = Class.forName("com.misarel.happyfish.offerwall.AppsflyerCtl");
            Method getInstance = appProxy.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method m = appProxy.getMethod("init", Application.class);
            m.invoke(instance, application);
        } catch (java.lang.ClassNotFoundException ex) { }
        catch (Exception e) {
            // Other failures, such as a missing method or an exception thrown inside init (wrapped
            // in InvocationTargetException), are printed and startup carries on.
            e.printStackTrace();
        }

        DCProcessor.postAppLoadStepToDC(10);
    }

    /**
     * For each SDK flag set in StartupConfig, loads a class by name and calls its init entry with
     * the Application; most go through the class's getInstance singleton. Each block has its own
     * catch, so a missing or failing SDK does not stop the ones after it. The pay manager call at
     * the end runs whatever the flags are.
     */
    public static void initAfterAgreePolicy() {
        if (StartupConfig.isSDKxiaomiEnabled()) {
            try {
                Class appProxy = Class.forName("com.misarel.happyfish.sdk.Mi.SDKMiController");
                Method getInstance = appProxy.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method m = appProxy.getMethod("initMiSdk", Application.class);
                m.invoke(instance, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (StartupConfig.isSDKTikTokEnabled()) {
            try {
                Class appProxy = Class.forName("com.misarel.happyfish.sdktiktok.SDKTikTokController");
                Method getInstance = appProxy.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method m = appProxy.getMethod("initSdk", Application.class);
                m.invoke(instance, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (StartupConfig.isSDKHonorEnabled()) {
            try {
                Class appProxy = Class.forName("com.misarel.happyfish.sdkhonor.SDKHonorController");
                Method getInstance = appProxy.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method m = appProxy.getMethod("initSdk", Application.class);
                m.invoke(instance, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (StartupConfig.isSDKBilibiliEnabled()) {
            try {
                Class appProxy = Class.forName("com.misarel.happyfish.sdkbilibili.SDKBilibiliController");
                Method getInstance = appProxy.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method m = appProxy.getMethod("initSdk", Application.class);
                m.invoke(instance, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (StartupConfig.isSDK360Enabled()) {
            try {
                // This class has no singleton: initInApplication is static, so it is invoked with
                // a null receiver.
                Class matrix = Class.forName("com.qihoo.gamecenter.sdk.matrix.Matrix");
                Method m = matrix.getMethod("initInApplication", Application.class);
                m.invoke(null, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (StartupConfig.isSDKTencentEnabled()) {
            try {
                Class appProxy = Class.forName("com.tencent.ysdk.api.YSDKApi");
                // Looked up with a Boolean parameter, so the true passed below is boxed to match;
                // the receiver is null because the method is static.
                Method m = appProxy.getMethod("setSensitivePermissionSwitchStatus", Boolean.class);
                m.invoke(null, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // This flag starts two components, each in its own try, so the second still runs if the
        // first fails.
        if (StartupConfig.isSDKBBKEnabled()) {
            try {
                Class appProxy = Class.forName("com.misarel.happyfish.sdkvivo.SDKVivoController");
                Method getInstance = appProxy.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method m = appProxy.getMethod("initSdk", Application.class);
                m.invoke(instance, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                Class appProxy = Class.forName("com.misarel.happyfish.offerwall.ADVivoController");
                Method getInstance = appProxy.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method m = appProxy.getMethod("init", Application.class);
                m.invoke(instance, application);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Not wrapped in a try, so an exception from here propagates to the caller.
        IPayManagerProxy.getInstance().initWhenApp(application);
    }

    public static void saveReferrerValue(String value) {
        // Does nothing while context is null, that is before attachBaseContext; commit writes
        // synchronously.
        if (null != context) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_KEY, Context.MODE_PRIVATE);

            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putString(REFERRER_KEY, value).commit();
        }
    }

    public static String getReferrerValue() {
        // Returns "" when context is null and the built-in default when nothing has been saved, so
        // callers can tell the two cases apart.
        if (null != context) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_KEY, Context.MODE_PRIVATE);

            String defValue = "googleplay";
            return sharedPrefs.getString(REFERRER_KEY, defValue);
        }
        return "";
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, where the process name is followed by NUL
     * bytes; trim drops those because it strips every char at or below a space. On any error,
     * including an empty file that makes readLine return null, it returns the package name, so
     * onCreate treats the process as the main one.
     */
    private static String getCurrentProcessNameByFile(Context context){
        try{
            File file = new File("/proc/" + android.os.Process.myPid()+ "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        }catch(Exception e){
            e.printStackTrace();
            return context.getApplicationContext().getPackageName();
        }
    }

    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
    }

    public void onTerminate() {

    }

    public static void clearUserData(){
        // Deletes a directory named data that sits next to the files directory, then clears the
        // last-sim-account flag; needs application to be set.
        String filePath = application.getFilesDir() + "/../data";

        FileUtils.deleteFile(new File(filePath));
        AppLifeTimeMgr.getInstance().setIsLastSimAccount(false);
    }

    public static void quit() {
        // A fresh Throwable captures the current call stack, so the chain of callers of quit is
        // printed to standard output before the exit.
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        if(stackElements != null) {
            for(int i = 0; i < stackElements.length; i++) {
                System.out.print(stackElements[i].getClassName()+"\t");
                System.out.print(stackElements[i].getFileName()+"\t");
                System.out.print(stackElements[i].getLineNumber()+"\t");
                System.out.println(stackElements[i].getMethodName());
                System.out.println("-----------------------------------");
            }
        }
        int pid = android.os.Process.myPid();
        Log.i(TAG, "exit ..., pid: " + pid);
        // Ends the process with status 0 at once, without going through the Activity lifecycle.
        System.exit(0);
    }

    public static void rebootApp() {
        // Sets a one-shot RTC alarm 1000 ms from now for MainActivity's restart intent, then kills
        // the process. The alarm must be set first because nothing runs after quit. RTC does not
        // wake a sleeping device, so the restart may wait until the device wakes.
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, MainActivity.getRestartIntent());
        MainApplicationWrapper.quit();
    }
}
