/*
 * Checks UpdateUtils' readings on a screen configured as 360 by 640 dp at xhdpi, along with its
 * notification-permission check. xhdpi means density 2.0 and 320 dpi, so 360 dp wide is 720 pixels
 * and 640 dp high is 1280 pixels.
 */
package com.misarel.happyfish.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateUtilsTest {
    @Test
    public void metricsAnswerForTheDevice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(2.0f, UpdateUtils.getDensity(activity), 0f);
        assertEquals(320, UpdateUtils.getDensityDpi(activity));
        assertEquals(720, UpdateUtils.getDisplayWidth(activity));
        assertEquals(1280, UpdateUtils.getDisplayHeight(activity));
        // Android 12 and later hide the MAC address
        assertEquals("000000000000", UpdateUtils.getMacAddress(activity));

        assertTrue(UpdateUtils.hasNotificationPermission(activity));
        // Turning notifications off on the shadow manager makes the check answer false.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(UpdateUtils.hasNotificationPermission(activity));
    }
}
