/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm): hands each
 * com.google.android.c2dm intent to the app's service that extends GCMBaseIntentService, as the
 * app's manifest declares it.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : services) {
                if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name))) {
                    context.startService(new Intent(intent).setClassName(context, s.name));
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no GCMBaseIntentService", e);
        }
    }
}
