/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no registry
 * serves. The device it runs on always has GCM: registration issues an id on the device and
 * delivers it as GCM would, in a REGISTRATION broadcast to the app's GCMBroadcastReceiver, which
 * hands it to the app's GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** The device has GCM. */
    public static void checkDevice(Context context) {
    }

    /** Throws unless the manifest has a receiver for GCM's messages. */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(RECEIVE).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for " + RECEIVE);
        }
    }

    /** The registration id, "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        send(context, new Intent(REGISTRATION).putExtra("registration_id",
                "gcm-" + senderIds[0] + "-" + UUID.randomUUID()));
    }

    public static void unregister(Context context) {
        send(context, new Intent(REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    public static void onDestroy(Context context) {
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
