/*
 * Application entry point that hands its lifecycle callbacks to a MainApplicationWrapper built in
 * attachBaseContext, while the ACRA annotation limits crash reports to the crash date, the version
 * name and the stack trace.
 */
package com.misarel.happyfish.jira;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads its settings from the annotation: a report collects only what JavaCrashSender sends,
 * the sender is set at start (MainApplicationWrapper).
 */
@ReportsCrashes(formKey = "", customReportContent = {ReportField.USER_CRASH_DATE, ReportField.APP_VERSION_NAME, ReportField.STACK_TRACE})
public class MainApplication extends Application {

    // Created in attachBaseContext, which the platform calls before onCreate, onLowMemory and
    // onTerminate, so those callbacks use it without a null check.
    private MainApplicationWrapper wrapper;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("MainApplication", ">>>>>MainApplication MultiDex.install start");
        // MultiDex is installed before the wrapper is built, so classes outside the primary dex
        // can be loaded from this point on.
        MultiDex.install(this);
        Log.d("MainApplication", ">>>>>MainApplication MultiDex.install end");
        wrapper = new MainApplicationWrapper(this);
        wrapper.attachBaseContext(base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        wrapper.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        wrapper.onTerminate();
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/misarel/happyfish/jira/MainApplication;->onCreate()V");
        // The instrumentation hook runs before super.onCreate and before the wrapper's startup
        // work.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        wrapper.onCreate();
    }
}
