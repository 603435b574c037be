package com.misarel.gsp.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.GspNotificationAgent;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.happyfish.R;

/**
 * The GSP platform on the device: init keeps the app's ids and the server node, then starts each
 * module and reports it to the callback, then reports all of them.
 */
public class GspEnvironment {
    private static final String TAG = "GspEnvironment";
    private static GspEnvironment instance;

    private Context mContext;
    private ServerNode mServerNode;

    /** The GSP server nodes; each one's address comes from the app's settings. */
    public enum ServerNode {
        US(R.string.gsp_server_us);

        private final int setting;

        ServerNode(int setting) {
            this.setting = setting;
        }
    }

    public enum GspModuleId {
        DC, CUSTOMERSUPPORT, PAYMENT, NOTIFICATION
    }

    public static synchronized GspEnvironment getInstance() {
        if (instance == null) {
            instance = new GspEnvironment();
        }
        return instance;
    }

    /**
     * Starts the modules: one onMoudleComplete each, then onAllMoudleComplete, SUCCESS when every
     * module started. Throws when an argument is missing.
     */
    public void init(Activity activity, String appId, String secretKey, ServerNode serverNode,
                     DcParams dcParams, CallbackModuleInit callback) throws GspException {
        if (activity == null || appId == null || secretKey == null || serverNode == null
                || dcParams == null || callback == null) {
            throw new GspException("GSP init interrupt, an argument is null");
        }
        mContext = activity.getApplicationContext();
        mServerNode = serverNode;
        GspMetaHive.getInstance().setContext(mContext);
        GspMetaHive.getInstance().setGspApp(appId, secretKey);
        GspErrorCode all = GspErrorCode.SUCCESS;

        GspDcAgent.init(dcParams);
        callback.onMoudleComplete(GspModuleId.DC, GspErrorCode.SUCCESS, "DC module ready");

        try {
            GspNotificationAgent.getInstance().init(mContext);
            callback.onMoudleComplete(GspModuleId.NOTIFICATION, GspErrorCode.SUCCESS, "NOTIFICATION module ready");
        } catch (GspException e) {
            Log.e(TAG, "notification module", e);
            all = GspErrorCode.UNKNOWN;
            callback.onMoudleComplete(GspModuleId.NOTIFICATION, GspErrorCode.UNKNOWN, e.getMessage());
        }

        PaymentAgent.getInstance().init();
        callback.onMoudleComplete(GspModuleId.PAYMENT, GspErrorCode.SUCCESS, "PAYMENT module ready");

        callback.onAllMoudleComplete(all, all == GspErrorCode.SUCCESS ? "all modules ready" : "a module failed");
    }

    /** Keeps the game user's id, then registers the device's push for that user. */
    public void setGameUserId(String gameUserId) throws GspException {
        GspMetaHive.getInstance().setGameUserId(gameUserId);
        GspNotificationAgent.getInstance().setGameUserId(gameUserId);
    }

    /** The application context given to init; null before init. */
    public Context getAndroidContext() {
        return mContext;
    }

    /** The GSP REST server of the node given to init, without a trailing "/"; null before init. */
    public String getServerAddress() {
        return mContext == null ? null : mContext.getString(mServerNode.setting);
    }
}
