/*
 * Checks StringUtils helpers: join with null input, lowercase hex, null-safe equals, plain and
 * web-safe Base64 returning null on bad input, the date and time in GMT+8, and text looked up
 * through the native library.
 */
package com.misarel.happyfish.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void textHelpers() {
        assertEquals("a,b,c", StringUtils.join(",", new String[] {"a", "b", "c"}));
        assertEquals("", StringUtils.join(",", null));
        assertEquals("00ff7f", StringUtils.toHexString(new byte[] {0, (byte) 0xff, 0x7f}));
        assertTrue(StringUtils.equals(null, null));
        assertTrue(!StringUtils.equals(null, "a"));
        assertEquals(6, StringUtils.getBeijingDate().length());
    }

    @Test
    public void base64DecodesAndRejectsBadInput() {
        assertArrayEquals("fish".getBytes(), StringUtils.base64Decode("ZmlzaA=="));
        assertEquals("fish?", StringUtils.webSafeBase64DecodeToString("ZmlzaD8="));
        assertNull(StringUtils.base64Decode("*not base64*"));
        assertNull(StringUtils.webSafeBase64DecodeToString("*not base64*"));
    }

    @Test
    public void beijingDateAndTimeOnADeviceInAnotherZone() {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // Builds the expected yyMMddHH text in GMT+8 separately. getBeijingDate gives the
            // six-digit date, and the first two characters of getBeijingTime give the hour. The
            // default zone is moved to Los Angeles, so a result taken from the device zone would
            // differ.
            SimpleDateFormat beijing = new SimpleDateFormat("yyMMddHH", Locale.CHINA);
            beijing.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            assertEquals(beijing.format(new Date()), StringUtils.getBeijingDate() + StringUtils.getBeijingTime().substring(0, 2));
        } finally {
            // Restores the zone even when the assert fails, so later tests in the same JVM keep
            // the original zone.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void textFromPackageComesFromTheGame() throws Exception {
        // The library is loaded before the lookup, which goes through it.
        System.loadLibrary("game");
        // the native stand-in answers from GAME_NATIVE_CONFIG, which the build points at src/test/resources
        assertEquals("Welcome", StringUtils.getTextFromPkg("tips", "hello"));
    }
}
