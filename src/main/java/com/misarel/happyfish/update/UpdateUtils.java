/*
 * Static helpers report display density and size, the Wi-Fi MAC address, and whether notifications
 * are enabled. Each display helper returns 0 for a null context and picks its source by API level:
 * from Android R onward it reads the resources' display metrics or the current window bounds, and
 * below R it fills a DisplayMetrics from the default display. getMacAddress returns the
 * twelve-zero placeholder at each point where no address can be read, and
 * hasNotificationPermission picks the platform or compat check by API level.
 */
package com.misarel.happyfish.update;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.app.NotificationManagerCompat;

public class UpdateUtils {
    public static float getDensity(Context context)
    {
        if (context == null)
        {
            return 0.0F;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the value comes from the context's resource metrics instead of the
            // deprecated Display.getMetrics call used below.
            return context.getResources().getDisplayMetrics().density;
        }else {
            @SuppressWarnings("deprecation")
            DisplayMetrics displayMetrics = new DisplayMetrics();
            @SuppressWarnings("deprecation")
            Display d = windowManager.getDefaultDisplay();
            d.getMetrics(displayMetrics);

            return  displayMetrics.density;
        }
    }

    public static int getDensityDpi(Context context)
    {
        if (context == null)
        {
            return 0;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // densityDpi is the integer dots-per-inch value, for example 480 on a device whose
            // density is 3.0, and it uses the same R split as getDensity.
            return context.getResources().getDisplayMetrics().densityDpi;
        }else {
            @SuppressWarnings("deprecation")
            DisplayMetrics displayMetrics = new DisplayMetrics();
            @SuppressWarnings("deprecation")
            Display d = windowManager.getDefaultDisplay();
            d.getMetrics(displayMetrics);

            return displayMetrics.densityDpi;
        }
    }

    public static int getDisplayWidth(Context context)
    {
        if (context == null)
        {
            return 0;
        }

        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the width is the current window's bounds in pixels; below R it is
            // widthPixels from the default display's metrics.
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            return metrics.getBounds().width();
        }else {
            @SuppressWarnings("deprecation")
            DisplayMetrics displayMetrics = new DisplayMetrics();
             @SuppressWarnings("deprecation")
             Display d = wm.getDefaultDisplay();
            d.getMetrics(displayMetrics);

            return displayMetrics.widthPixels;
        }
    }

    public static int getDisplayHeight(Context context)
    {
        if (context == null)
        {
            return 0;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            // Same split as getDisplayWidth, using the bounds' height on R and later and
            // heightPixels below it.
            return metrics.getBounds().height();
        }else {
            @SuppressWarnings("deprecation")
            DisplayMetrics displayMetrics = new DisplayMetrics();
            @SuppressWarnings("deprecation")
            Display d = windowManager.getDefaultDisplay();
            d.getMetrics(displayMetrics);

            return displayMetrics.heightPixels;
        }
    }

    // Returns "000000000000" when the MAC address is not available
    public static String getMacAddress(Context context) {
        // From Android S onward the placeholder is returned without touching Wi-Fi at all,
        // whatever the context or permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return "000000000000";
        }

    	if (context == null)
    	{
    		return "000000000000";
    	}

    	PackageManager pm = context.getPackageManager();

    	// Without ACCESS_WIFI_STATE granted to this package, the Wi-Fi service is never queried.
    	if (pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
    	{
    		return "000000000000";
    	}

    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    	WifiInfo info = wifiManager.getConnectionInfo();
    	if (info == null)
    	{
    		return "000000000000";
    	}

    	String addrStr = info.getMacAddress();

    	if (addrStr == null)
    	{
    		return "000000000000";
    	}

    	// Colons are stripped and letters uppercased, so "a4:5e:60:c2:1b:0f" becomes
    	// "A45E60C21B0F".
    	addrStr = addrStr.replaceAll(":", "");

    	addrStr = addrStr.toUpperCase();

    	return addrStr;
    }

    public static boolean hasNotificationPermission(Context context) {
        // From Android 13 the platform NotificationManager answers, and older versions go through
        // NotificationManagerCompat; context must be non-null here, because neither branch checks
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }
}
