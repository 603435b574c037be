/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm): turns the
 * intents GCMBroadcastReceiver hands it into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected String[] getSenderIds(Context context) {
        return new String[0];
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /**
     * This stub never calls onError, onRecoverableError or onDeletedMessages, unlike the library,
     * which routes an error extra to the first two and a deleted_messages message type to
     * onDeletedMessages.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.getStringExtra("registration_id") != null) {
            String regId = intent.getStringExtra("registration_id");
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else if (intent.getStringExtra("unregistered") != null) {
            String regId = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, regId);
        }
    }
}
