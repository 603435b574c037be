package com.misarel.happyfish;

import android.content.Context;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's way to the payment SDKs: it creates the pay manager of each enabled payment
 * channel, by class name, since each is an optional module of the build.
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
}
