/*
 * Each test builds MainActivity without running its lifecycle, switches it to ApplicationActivity
 * with the native game library loaded, then calls one game tool directly. Results are read from
 * dialogs, toasts, location shadows, or NativeLog lines, which record native calls. The birthday
 * picker and location tests check real output. The offerwall and carrier pay tests check that,
 * with their flags off, nothing reaches native code, while the MM pay type comes from a file until
 * a startup flag decides.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.shake.BaiduLocationAPI;
import com.misarel.poseidon.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The tools the game calls on its screen: birthday picker, Baidu location, offerwall, carrier pay
 * proxies (their flags off, as res/values/gametools.xml has them).
 */
@RunWith(RobolectricTestRunner.class)
public class GameToolsTest {
    private MainActivity host;
    private NativeLog calls;

    @Before
    public void gameScreen() throws Exception {
        // The game library is loaded before any activity is built.
        System.loadLibrary("game");
        // get() without setup() leaves onCreate and the later lifecycle steps unrun.
        host = Robolectric.buildActivity(MainActivity.class).get();
        host.SwitchToView(ApplicationActivity.class);
        calls = new NativeLog();
    }

    /**
     * Collects the pickers depth-first in layout order; the test relies on that order to take
     * wheel 0 as the year, 1 as the month and 2 as the day.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void birthdayPickerAsksForAYearThenHandsTheDateToTheGame() throws Exception {
        CustomDatePicker.create();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<NumberPicker> wheels = wheels(picker.getWindow().getDecorView(), new ArrayList<NumberPicker>());
        NumberPicker year = wheels.get(0);
        List<String> years = Arrays.asList(year.getDisplayedValues());
        // The year wheel starts on "--"; entry 1 is 1930, and the last entry is six years before
        // the current year.
        assertEquals("--", years.get(year.getValue()));
        assertEquals("1930", years.get(1));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 6), years.get(years.size() - 1));

        View ok = picker.findViewById(com.misarel.happyfishml.R.id.tv_right);
        // Pressing OK while the year is still "--" shows the select-year toast and keeps the
        // picker open.
        ok.performClick();
        assertEquals(host.getString(R.string.google_age_select_year), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());

        year.setValue(years.indexOf("1990"));
        // Month 5 and day 17 reach native code unchanged, as "1990 5 17".
        wheels.get(1).setValue(5);
        wheels.get(2).setValue(17);
        ok.performClick();
        assertFalse(picker.isShowing());
        assertEquals(Arrays.asList("CustomDatePicker.nativeOnBirthday 1990 5 17"), calls.lines(""));
    }

    @Test
    public void baiduLocationGivesTheDevicesFix() {
        // Both location permissions are granted so the simulated fixes are delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BaiduLocationAPI baidu = BaiduLocationAPI.getInstance();
        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.23));
        shadowOf(Looper.getMainLooper()).idle();
        // The device's fix comes back with its provider renamed to "baidu" and its coordinates
        // kept.
        Location location = baidu.getLastKnownLocation();
        assertEquals("baidu", location.getProvider());
        assertEquals(31.23, location.getLatitude(), 1e-9);
        assertEquals(121.47, location.getLongitude(), 1e-9);

        // the next scan, 2 s on: a fix near (0, 0) counts as none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(baidu.getLastKnownLocation());

        // enabled again, it answers the newest fix, whichever provider has it
        baidu.disenable();
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.5));
        baidu.enable();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.5, baidu.getLastKnownLocation().getLatitude(), 1e-9);
    }

    /** A fix of provider at latitude (longitude 121.47 where latitude is not 0), taken now. */
    private static Location fix(String provider, double latitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        // A zero latitude also zeroes the longitude, which gives the (0, 0) case.
        fix.setLongitude(latitude == 0 ? 0 : 121.47);
        // The timestamp comes from the Robolectric clock, so idling the looper forward makes
        // earlier fixes older.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void offerwallWithNoFlagOnReportsNothingAndKeepsTheUserId() throws Exception {
        OfferwallManager offerwall = OfferwallManager.getInstance();
        offerwall.initWhenSplashingActivity(host);
        offerwall.initWhenApplicationActivity(host);
        offerwall.callOfferwall("tapjoy");
        offerwall.initWithUserId("fish-42");
        // With no flag on, the user id is still stored and returned as given.
        assertEquals("fish-42", offerwall.getGameUserId());
        // No native call is recorded from init, show or the user id.
        assertEquals(Collections.emptyList(), calls.lines(""));
    }

    @Test
    public void mmPayTypeComesFromItsFileWhenNoFlagDecides() throws Exception {
        // A file holding "1" opens CM game pay and leaves MM closed.
        FileUtils.writeStringToFile(new File(host.getFilesDir(), "MMPayType.dat"), "1");
        CNMMManagerProxy mm = CNMMManagerProxy.getInstance(host);
        assertTrue(mm.isCMGameOpen());
        assertFalse(mm.isCMMMOpen());

        // With SDKCMMMEnabled true, re-running initMMPayType opens MM. The flag is then set back
        // to false.
        Bundle flags = new Bundle();
        flags.putBoolean("SDKCMMMEnabled", true);
        StartupConfig.update(flags);
        mm.initMMPayType(host);
        assertTrue(mm.isCMMMOpen());
        flags.putBoolean("SDKCMMMEnabled", false);
        StartupConfig.update(flags);
    }

    @Test
    public void withTheirFlagsOffThePayProxiesDoNothing() throws Exception {
        CMGameManagerProxy cmGame = CMGameManagerProxy.getInstance();
        cmGame.attachBaseContext(RuntimeEnvironment.getApplication());
        cmGame.init(host);
        CMGameManagerProxy.tryInitSlow();
        UniPayAPIManagerProxy uniPay = UniPayAPIManagerProxy.getInstance();
        uniPay.init(host);
        uniPay.pay("{\"product\":\"gems\"}");
        // With their flags off, the CM game and UniPay proxies make no native calls.
        assertEquals(Collections.emptyList(), calls.lines(""));
    }
}
