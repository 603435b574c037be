package com.misarel.poseidon;

import notchtools.geek.com.notchtools.core.NotchProperty;

/**
 * The display cutout (notch) of the device, as the host activity measured it.
 */
public class NotchInfo {
    private static NotchProperty mNotchProperty = null;

    public static void setNotchProperty(NotchProperty property) {
        mNotchProperty = property;
    }
}
