package com.misarel.gsp.android.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.Shadows;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the push tests share: the GSP stand-in's queue route and the tray.
 */
class GspPush {
    static final String APP_ID = "YOUR_GSP_APP_ID";

    /** Queues a GCN message for user on the stand-in, as the platform's console does. */
    static void queue(String user, String message, String id, String nid) throws Exception {
        Response r = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18090/gsp/gcn/send")
                .post(new FormBody.Builder().add("a", APP_ID).add("u", user).add("message", message)
                        .add("id", id).add("nid", nid).build()).build()).execute();
        r.close();
    }

    static List<Notification> tray(Application app) {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }
}
