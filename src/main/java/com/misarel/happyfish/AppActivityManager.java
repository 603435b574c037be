/*
 * Fans each lifecycle, key, back, update and quit call out to its list of IAppActivityManager
 * listeners in list order, so the screens talk to one object instead of to every SDK part. The
 * single instance is made on first use, and its list holds just one AppActivity, added there. The
 * boolean calls report whether any listener consumed the event, and the SDK lookup answers with
 * the first listener that has one.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.misarel.happyfish.sdk.ISDKMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches the lifecycle of the splash and game screens to every registered
 * IAppActivityManager.
 */
public class AppActivityManager implements IAppActivityManager {
    /**
     * Created lazily by getInstance; no other code here assigns it.
     */
    private static AppActivityManager mInstance = null;

    /**
     * Listeners in call order; only getInstance adds to it.
     */
    private final List<IAppActivityManager> mManagers = new ArrayList<IAppActivityManager>();

    public static AppActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppActivityManager();
            mInstance.mManagers.add(new AppActivity());
        }
        return mInstance;
    }

    @Override
    public void onCreate(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onStop(activity);
    }

    @Override
    public void onPause(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onDestroy(activity);
    }

    @Override
    public void willQuitGame(int code) {
        for (IAppActivityManager m : mManagers) m.willQuitGame(code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IAppActivityManager m : mManagers) m.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateWhenSplashing(Activity activity) {
        for (IAppActivityManager m : mManagers) m.onCreateWhenSplashing(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (IAppActivityManager m : mManagers) m.onNewIntent(intent);
    }

    /**
     * True when one of the managers consumed the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The non-short-circuit |= still calls every listener after one has consumed the key, so
        // each one sees it; for example, false then true gives true.
        for (IAppActivityManager m : mManagers) consumed |= m.onKeyDown(keyCode, event);
        return consumed;
    }

    @Override
    public void onUpdate() {
        for (IAppActivityManager m : mManagers) m.onUpdate();
    }

    /**
     * True when one of the managers consumed back.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        // As in onKeyDown, every listener is asked even after one has answered true.
        for (IAppActivityManager m : mManagers) consumed |= m.onBackPressed();
        return consumed;
    }

    @Override
    public ISDKMethod getSDKControllerInstance() {
        // The first non-null controller in list order wins; the answer is null when no listener
        // has one.
        for (IAppActivityManager m : mManagers) {
            ISDKMethod sdk = m.getSDKControllerInstance();
            if (sdk != null) return sdk;
        }
        return null;
    }
}
