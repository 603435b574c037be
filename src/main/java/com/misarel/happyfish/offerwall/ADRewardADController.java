package com.misarel.happyfish.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.misarel.happyfish.R;
import com.misarel.happyfish.permission.AccountPrivacyMgr;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the ad mediation SDK (WindMillAd) with the app's ad settings (res/values/ads.xml) and the
 * custom networks AdMob, Vungle and InMobi, whose adapter proxies the SDK loads by class name, and
 * forwards the host activity's lifecycle to it.
 */
public class ADRewardADController {
    private static final String TAG = ADRewardADController.class.getSimpleName();

    private static ADRewardADController instance = null;

    public static ADRewardADController getInstance() {
        if (instance == null) {
            instance = new ADRewardADController();
        }
        return instance;
    }

    /**
     * Registers the networks and starts them while the splash shows, with the user's consent to
     * personalised ads given only once the user has agreed to the policy (AgreementDialogHelper
     * gives it when the user agrees later).
     */
    public void onCreateWhenSplashing(Activity activity) {
        Log.d(TAG, "onCreateWhenSplashing");
        WindMillAd ads = WindMillAd.sharedAds();
        ads.setUserGDPRConsentStatus(AccountPrivacyMgr.getInstance().isAgreePolicy()
                ? WindMillConsentStatus.ACCEPT : WindMillConsentStatus.UNKNOWN);
        ads.addCustomNetwork("admob", "com.velrilio.admob.AdmobAdapterProxy", new HashMap<String, Object>());
        Map<String, Object> vungle = new HashMap<String, Object>();
        vungle.put("appId", activity.getString(R.string.VungleAppId));
        ads.addCustomNetwork("vungle", "com.velrilio.vungle.VungleAdapterProxy", vungle);
        Map<String, Object> inmobi = new HashMap<String, Object>();
        inmobi.put("apiKey", activity.getString(R.string.InMobiAccountId));
        ads.addCustomNetwork("inmobi", "com.velrilio.inmobi.ImAdapterProxy", inmobi);
        ads.startWithAppId(activity, activity.getString(R.string.WindMillAppId));
    }

    public void onCreate(Activity activity) {
        WindMillAd.sharedAds().onActivityState("create");
    }

    public void onStart(Activity activity) {
        WindMillAd.sharedAds().onActivityState("start");
    }

    public void onStop(Activity activity) {
        WindMillAd.sharedAds().onActivityState("stop");
    }

    public void onPause(Activity activity) {
        WindMillAd.sharedAds().onActivityState("pause");
    }

    public void onResume(Activity activity) {
        WindMillAd.sharedAds().onActivityState("resume");
    }

    public void onDestroy(Activity activity) {
        WindMillAd.sharedAds().onActivityState("destroy");
    }

    /**
     * The ads here return no activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Consumes back while a rewarded or interstitial ad is on screen.
     */
    public boolean onBackPressed() {
        return WindMillAd.sharedAds().isFullScreenAdShowing();
    }
}
