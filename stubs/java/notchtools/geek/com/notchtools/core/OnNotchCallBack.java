/*
 * Stand-in for the NotchTools library (not served by any registry here): written from the app's
 * calls, called members only.
 */
package notchtools.geek.com.notchtools.core;

/**
 * Receives the window's notch once it is measured.
 */
public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
