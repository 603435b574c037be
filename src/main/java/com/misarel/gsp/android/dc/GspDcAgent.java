package com.misarel.gsp.android.dc;

import android.content.Context;
import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The GSP data-collection module: each point is POSTed as a form to the DC node, in order, on a
 * worker thread; a failed upload is logged and dropped.
 */
public class GspDcAgent {
    private static final String TAG = "GspDcAgent";
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /** Set by init; a cold process (a push service) sends with the defaults. */
    private static DcParams mParams = new DcParams();

    public static void init(DcParams params) {
        mParams = params;
    }

    /**
     * Point 88: a pushed notification reached the device. ext, extra fields, may be null.
     */
    public static void dcReceiveNotification_88(Context context, String notificationId, Map<String, String> ext) {
        Map<String, String> point = new HashMap<String, String>();
        if (ext != null) {
            point.putAll(ext);
        }
        point.put("point", "88");
        point.put("notification_id", notificationId);
        send(context, point);
    }

    private static void send(Context context, final Map<String, String> point) {
        DcParams params = mParams;
        point.put("unique_key", String.valueOf(params.getUniqueKey()));
        point.put("platform", String.valueOf(params.getPlatform()));
        point.put("app_id", String.valueOf(GspMetaHive.getInstance().getGspAppId()));
        point.put("user_id", String.valueOf(GspMetaHive.getInstance().getGameUserId()));
        point.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        final String url = params.getDcServerNode().getAddress(context);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.stringFromPost(url, point);
                } catch (Exception e) {
                    Log.w(TAG, "DC upload failed: " + point + ": " + e);
                }
            }
        });
    }
}
