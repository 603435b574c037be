/*
 * Stand-in for the NotchTools library (not served by any registry here): written from the app's
 * calls, called members only.
 */
package notchtools.geek.com.notchtools.core;

import android.graphics.Rect;

/**
 * The display cutout of a window: whether there is one, its rectangle and its height, and the
 * top margin that content needs below it.
 */
public class NotchProperty {
    private final boolean mNotch;
    private final Rect mNotchRect;
    private final int mMarginTop;

    public NotchProperty(boolean notch, Rect notchRect, int marginTop) {
        mNotch = notch;
        mNotchRect = notchRect;
        mMarginTop = marginTop;
    }

    public boolean isNotch() {
        return mNotch;
    }

    /** The cutout's rectangle; empty when there is none. */
    public Rect getNotchRect() {
        return mNotchRect;
    }

    public int geNotchHeight() {
        return mNotchRect.height();
    }

    public int getMarginTop() {
        return mMarginTop;
    }
}
