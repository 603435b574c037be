package com.misarel.happyfish;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * A screen hosted by MainActivity: MainActivity shows one at a time (SwitchToView) and forwards
 * every lifecycle call to it. A screen without a game thread runs the game-thread calls on the
 * main thread.
 */
public abstract class ActivityViewBase {
    protected MainActivity mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ActivityViewBase(MainActivity context) {
        mContext = context;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void runOnGLThread(Runnable r) {
        mMainHandler.post(r);
    }

    public void queueEventOnGLThread(Runnable r) {
        mMainHandler.post(r);
    }

    /**
     * Runs r after delayMillis.
     */
    public void queueEventOnGLThread(Runnable r, int delayMillis) {
        mMainHandler.postDelayed(r, delayMillis);
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * True when the screen consumed the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * True when the screen consumed back.
     */
    public boolean onBackPressed() {
        return false;
    }
}
