package com.misarel.gsp.android.payment.channel;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * The payment channels by id. A channel registers itself as its class loads, so getChannel loads
 * the channel's class first.
 */
public class ChannelHive {
    private static final String TAG = "ChannelHive";
    private static final Map<ChannelId, Channel> channels = new EnumMap<ChannelId, Channel>(ChannelId.class);

    public enum ChannelId {
        GOOGLEIAB("googleiab.ChannelGoogleIabNew"),
        GASH("webview.ChannelGash"),
        MYCARD("webview.ChannelMycard"),
        PAYCENTER("webview.ChannelPaymentWeb"),
        WEBVIEW("webview.ChannelWebview");

        private final String className;

        ChannelId(String className) {
            this.className = "com.misarel.gsp.android.payment.channel." + className;
        }
    }

    public static synchronized void registerChannel(ChannelId id, Channel channel) {
        channels.put(id, channel);
    }

    /** The channel of id, or null when its class is not in the build or failed to register. */
    public static synchronized Channel getChannel(ChannelId id) {
        try {
            Class.forName(id.className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no payment channel " + id + ": " + e);
        }
        return channels.get(id);
    }
}
