package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.misarel.poseidon.ResourceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

/**
 * The legacy splash activity extracts the base resources and hands the launch on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RealSplashingActivityTest {

    @Test
    public void extractsThenHandsOnToMainActivity() throws Exception {
        RealSplashingActivity splash = Robolectric.buildActivity(RealSplashingActivity.class,
                new Intent().putExtra("ObbEnabled", false)).setup().get();
        assertTrue(Host.runUntil(() -> splash.isFinishing(), 30000));
        assertTrue(ResourceLocator.getInstance().checkBaseResFull());
        assertTrue(RealSplashingActivity.getRestartIntent().isImmutable());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("ObbEnabled", true));
        assertTrue(splash.getString(R.string.extract_tips3, 100f),
                ((android.widget.TextView) splash.findViewById(R.id.textProgress)).getText().toString().contains("100.0%"));
    }
}
