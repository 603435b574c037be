/*
 * Checks two static helpers of MainApplicationWrapper. The referrer reads "googleplay" until a
 * value is saved, then returns the saved value. rebootApp, once MainActivity creation has set a
 * restart intent, schedules that same intent on an RTC alarm and then quits, which ExitTrap.run
 * catches.
 */
package com.misarel.happyfish.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.misarel.happyfish.ExitTrap;
import com.misarel.happyfish.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationWrapperTest {

    @Test
    public void referrerDefaultsToGooglePlayAndRoundTrips() {
        assertEquals("googleplay", MainApplicationWrapper.getReferrerValue());
        MainApplicationWrapper.saveReferrerValue("utm_source=fb");
        assertEquals("utm_source=fb", MainApplicationWrapper.getReferrerValue());
    }

    @Test
    public void rebootAppSetsTheRestartAlarmThenQuits() {
        // Only create() is run, which is enough for MainActivity to provide the restart intent
        // that rebootApp schedules.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        assertNotNull(MainActivity.getRestartIntent());
        ExitTrap.run(MainApplicationWrapper::rebootApp);
        AlarmManager am = (AlarmManager) MainApplicationWrapper.context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // assertSame requires the alarm to hold the very PendingIntent from MainActivity, not an
        // equal one.
        assertSame(MainActivity.getRestartIntent(), alarm.operation);
        assertEquals(AlarmManager.RTC, alarm.type);
    }
}
