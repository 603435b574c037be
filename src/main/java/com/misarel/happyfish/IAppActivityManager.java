/*
 * Callbacks that AppActivityManager fans out to each registered listener for the splash and game
 * screens.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.misarel.happyfish.sdk.ISDKMethod;

/**
 * A listener for the game activity's lifecycle, as the SDK parts need it.
 */
public interface IAppActivityManager {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void willQuitGame(int code);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreateWhenSplashing(Activity activity);

    void onNewIntent(Intent intent);

    /**
     * Answering true marks the key as consumed for the game screen.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onUpdate();

    boolean onBackPressed();

    /**
     * Null when this listener has none; AppActivityManager then tries the next listener.
     */
    ISDKMethod getSDKControllerInstance();
}
