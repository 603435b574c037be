package com.misarel.happyfish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's way to the payment SDKs: it creates the pay manager of each enabled payment
 * channel, by class name, since each is an optional module of the build. The game's payment goes
 * to the first of them; a result reaches the game through nativeOnPay.
 */
public class IPayManagerProxy {
    private static final String TAG = "IPayManagerProxy";

    private static IPayManagerProxy mInstance = null;
    private final List<IPayManager> mManagers = new ArrayList<IPayManager>();

    public static IPayManagerProxy getInstance() {
        if (mInstance == null) {
            mInstance = new IPayManagerProxy();
            if (StartupConfig.isGashEnabled()) {
                mInstance.load("com.misarel.happyfish.payment.GspPaymentGashController");
            }
        }
        return mInstance;
    }

    private void load(String className) {
        try {
            mManagers.add((IPayManager) Class.forName(className).newInstance());
        } catch (Exception e) {
            Log.w(TAG, "pay manager " + className + " not available: " + e);
        }
    }

    public void initWhenApp(Context context) {
        for (IPayManager m : mManagers) {
            m.initWhenApp(context);
        }
    }

    /** Started by the game screen. */
    public void init(Activity activity) {
        for (IPayManager m : mManagers) {
            m.init(activity);
        }
    }

    public void initWithUserId(String userId) {
        for (IPayManager m : mManagers) {
            m.initWithUserId(userId);
        }
    }

    /** The game buys productId (idx: the game's index of the offer); no pay manager, no payment. */
    public void pay(String idx, String productId) {
        if (mManagers.isEmpty()) {
            Log.w(TAG, "no pay manager for " + productId);
            return;
        }
        mManagers.get(0).pay(idx, productId);
    }

    /** result: 0 ok, 1 failed, 2 abort, 3 pending; msg the receipt or the reason. */
    public void onPay(String productId, int result, String msg) {
        nativeOnPay(productId, result, msg);
    }

    private static native void nativeOnPay(String productId, int result, String msg);
}
