/*
 * Builds RealSplashingActivity with OBB off and waits up to 30 seconds for it to finish. It then
 * checks that the base resources are complete, that the restart PendingIntent is immutable with
 * only its own flag set, and that MainActivity is started with the same ObbEnabled value. It also
 * checks that the progress text reached 100%. After destroy, the progress bar is read twice, 1.5
 * seconds apart, and must not have moved.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.ProgressBar;

import com.misarel.poseidon.ResourceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubhost.Host;

/**
 * The legacy splash activity extracts the base resources and hands the launch on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RealSplashingActivityTest {

    @Test
    public void extractsThenHandsOnToMainActivity() throws Exception {
        // Clears the static restart intent so the one checked below comes from this run.
        RealSplashingActivity.setRestartIntent(null);
        ActivityController<RealSplashingActivity> controller = Robolectric.buildActivity(RealSplashingActivity.class,
                new Intent().putExtra("ObbEnabled", false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        RealSplashingActivity splash = controller.get();
        assertTrue(Host.runUntil(() -> splash.isFinishing(), 30000));
        assertTrue(ResourceLocator.getInstance().checkBaseResFull());
        assertTrue(RealSplashingActivity.getRestartIntent().isImmutable());
        // the launch's activity flags stay in its intent, not among the PendingIntent's own
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(RealSplashingActivity.getRestartIntent()).getFlags());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so reading false shows the launch's extra was passed on.
        assertEquals(false, next.getBooleanExtra("ObbEnabled", true));
        // The failure message shows extract_tips3 formatted at 100 for comparison.
        assertTrue(splash.getString(R.string.extract_tips3, 100f),
                ((android.widget.TextView) splash.findViewById(R.id.textProgress)).getText().toString().contains("100.0%"));

        // the progress timer ends with the splash
        controller.destroy();
        ProgressBar bar = splash.mProgress;
        // The first 200 ms lets any tick already queued run before the progress is sampled.
        Host.runUntil(() -> false, 200);
        int progress = bar.getProgress();
        Host.runUntil(() -> false, 1500);
        assertEquals(progress, bar.getProgress());
    }
}
