package com.misarel.poseidon;

import android.util.Log;

import com.misarel.happyfish.config.ResLocCommonConfig;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data collection: each event is posted as one JSON object to the DC upload URL, in order, on a
 * worker thread; a failed upload is logged and dropped.
 */
public class DCProcessor {
    private static final String TAG = "DCProcessor";

    private static final ExecutorService mSender = Executors.newSingleThreadExecutor();

    private static void post(final JSONObject event) {
        final String url = ResLocCommonConfig.getDcUploadUrl();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.stringFromPost(url, event.toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    Log.w(TAG, "DC upload failed: " + event + ": " + e);
                }
            }
        });
    }

    private static JSONObject event(String type) {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type);
            o.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            Log.e(TAG, "event", e);
        }
        return o;
    }

    /**
     * An event of the Java side; ext (t0, t1, ...) may be null.
     */
    public static void sendDCForJava(String category, String eventName, Map<String, String> ext) {
        JSONObject o = event("java");
        try {
            o.put("category", category);
            o.put("event", eventName);
            if (ext != null) {
                o.put("ext", new JSONObject(ext));
            }
        } catch (Exception e) {
            Log.e(TAG, "sendDCForJava", e);
        }
        post(o);
    }

    /**
     * How far the app got while loading: 1 and 10 in the application, 15 to 85 on the way to the
     * game screen.
     */
    public static void postAppLoadStepToDC(int step) {
        JSONObject o = event("loadStep");
        try {
            o.put("step", step);
        } catch (Exception e) {
            Log.e(TAG, "postAppLoadStepToDC", e);
        }
        post(o);
    }

    public static void postInstallToDC(String eventName, String extra) {
        JSONObject o = event("install");
        try {
            o.put("event", eventName);
            o.put("extra", extra);
        } catch (Exception e) {
            Log.e(TAG, "postInstallToDC", e);
        }
        post(o);
    }

    /**
     * The platform name the DC server files this build's events under: the PlatformChannel setting.
     */
    public static String getPlatformDCName() {
        return ResLocCommonConfig.getPlatformChannel();
    }

    /**
     * An event of the Java side whose ext is given as keys and the values at the same places.
     */
    public static void postMatrixInfoToDC101(String category, String eventName, String[] keys, String[] values) {
        Map<String, String> ext = new LinkedHashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            ext.put(keys[i], values[i]);
        }
        sendDCForJava(category, eventName, ext);
    }
}
