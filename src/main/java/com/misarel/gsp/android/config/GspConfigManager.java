package com.misarel.gsp.android.config;

import android.content.Context;
import android.util.Log;

import com.misarel.happyfish.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The GSP settings shipped with the app. The notification module's config is the JSON object of
 * res/raw/gsp_notification.json: is_open, service_type (GCM or GCN), sender_id, loop_period (ms)
 * and push_url, all strings.
 */
public class GspConfigManager {
    private static final String TAG = "GspConfigManager";
    /** The version segment of the GSP REST paths. */
    public static final String RESTFUL_API_VERSION = "v1";

    private static GspConfigManager instance;
    private Map<String, Object> mNotificationConfig;

    public static synchronized GspConfigManager getInstance() {
        if (instance == null) {
            instance = new GspConfigManager();
        }
        return instance;
    }

    /**
     * The notification config, read once and shared by every caller; null when it cannot be read.
     */
    public synchronized Map<String, Object> getNotificationConfig(Context context) {
        if (mNotificationConfig == null) {
            try {
                InputStream in = context.getResources().openRawResource(R.raw.gsp_notification);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                Map<String, Object> config = new HashMap<String, Object>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, json.getString(key));
                }
                mNotificationConfig = config;
            } catch (Exception e) {
                Log.e(TAG, "notification config", e);
            }
        }
        return mNotificationConfig;
    }
}
