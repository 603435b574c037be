/*
 * Checks JniUtils' indexed text slots and their typed getters. Numbers are parsed from the stored
 * text, and text that is not a number reads as 0. An index outside the slots reads as "" or 0, and
 * a value set at index 20 cannot be read back.
 */
package com.misarel.happyfish.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JniUtilsTest {

    @Test
    public void slotsHoldTheGameArguments() {
        JniUtils.setValue(0, "42");
        JniUtils.setValue(1, "2.5");
        JniUtils.setValue(2, "not a number");
        assertEquals(42, JniUtils.getInt(0));
        assertEquals(42L, JniUtils.getLong(0));
        assertEquals(2.5f, JniUtils.getFloat(1), 0f);
        assertEquals(2.5d, JniUtils.getDouble(1), 0d);
        assertEquals(0, JniUtils.getInt(2));
        assertEquals("not a number", JniUtils.getString(2));
    }

    @Test
    public void indexOutsideTheSlotsGivesDefaults() {
        JniUtils.setValue(20, "lost");
        assertEquals("", JniUtils.getString(20));
        assertEquals(0, JniUtils.getInt(-1));
        assertEquals(0L, JniUtils.getLong(99));
    }
}
