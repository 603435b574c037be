/*
 * Drives the splash screen. Launch extras become StartupConfig overrides first. Resource
 * extraction then runs on a worker thread that reports progress to the bar and the text. The
 * result comes back through mHandler to onExtracted, which moves on to DynamicUpdateActivity only
 * when the locator exists and its startup succeeds.
 */
package com.misarel.happyfish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.happyfish.offerwall.ADPartyTrackController;
import com.misarel.poseidon.ResourceLocator;

/**
 * The splash screen inside MainActivity: takes the launch extras as startup flags, extracts the
 * base resources with progress, starts the dynamic-update request, then shows
 * DynamicUpdateActivity.
 */
public class SplashingActivity extends ActivityViewBase {
    private static final String TAG = SplashingActivity.class.getSimpleName();

    private final Handler mHandler = new Handler();
    private TextView textProgress = null;
    private ProgressBar mProgress = null;
    /**
     * Set by onDestroy so that a late extraction result is ignored.
     */
    private boolean mDestroyed = false;

    public SplashingActivity(MainActivity context) {
        super(context);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        Intent start = MainApplicationWrapper.getStartIntent();
        Bundle extras = start == null ? null : start.getExtras();
        // A missing start intent or missing extras leaves the flags untouched.
        if (extras != null) {
            StartupConfig.update(extras);
        }
        mContext.setContentView(R.layout.splashing);
        textProgress = mContext.findViewById(R.id.textProgress);
        mProgress = mContext.findViewById(R.id.progressBar1);
        AppActivityManager.getInstance().onCreateWhenSplashing(mContext);
        ADPartyTrackController.getInstance().onCreateWhenSplashing(mContext);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResourceLocator resloc = ResourceLocator.init(mContext, new ResourceLocator.UpdateProgressCallback(mHandler) {
                    @Override
                    public void update(int progress, int max) {
                        // A max of 0 would give a non-number percent, so it counts as done. For
                        // example, 3 of 12 gives 25.0, while 2 of 3 shows 66.67 with the bar
                        // truncated to 66.
                        float percent = max == 0 ? 100f : progress * 100f / max;
                        textProgress.setText(mContext.getString(R.string.extract_tips3, percent));
                        mProgress.setProgress((int) percent);
                    }
                });
                // Hands the result back through mHandler, the handler this screen was created
                // with, so onExtracted does not run on the worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtracted(resloc);
                    }
                });
            }
        }, "ResLocInit").start();
    }

    private void onExtracted(ResourceLocator resloc) {
        if (mDestroyed) {
            return;
        }
        // A null locator is reported by a toast, and the screen stays as it is.
        if (resloc == null) {
            Toast.makeText(mContext, "init() failed", Toast.LENGTH_LONG).show();
            return;
        }
        // A false startup also leaves the splash showing, without a message.
        if (resloc.startup()) {
            mContext.SwitchToView(DynamicUpdateActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
    }

    /**
     * Back is swallowed while the resources are extracted.
     */
    @Override
    public boolean onBackPressed() {
        // Answers true in every state, including after init has failed.
        return true;
    }
}
