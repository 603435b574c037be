package com.misarel.happyfish.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The game enables Baidu location again: it answers the device's newest fix, whichever provider
 * has it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocationAPITest {

    private static Location fix(String provider, double latitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(121.47);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void enableAnswersTheNewestFix() {
        System.loadLibrary("game");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).get();
        host.SwitchToView(ApplicationActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BaiduLocationAPI baidu = BaiduLocationAPI.getInstance();
        baidu.disenable();

        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.23));
        baidu.enable();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.23, baidu.getLastKnownLocation().getLatitude(), 1e-9);
    }
}
