package com.misarel.happyfish.views;

import android.app.Activity;
import android.util.Log;

import com.misarel.happyfish.gdpr.GDPRCheckHelper;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.happyfish.permission.AccountPrivacyMgr;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;

/**
 * The user agreement that the game opens through GDPRCheckHelper.showCheckDialog(url). Until the
 * user agrees (or while a newer policy waits for agreement) it comes back each time the game
 * screen resumes without it. Once agreed, the SDKs that wait for consent are set up, once a run.
 */
public class AgreementDialogHelper {
    private static final String TAG = "AgreementDialogHelper";

    private static String mAgreementUrl = null;
    private static boolean mInitDone = false;

    /**
     * GDPRCheckHelper tells each agreement page it opens.
     */
    public static void onShowAgreement(String url) {
        mAgreementUrl = url;
    }

    /**
     * The page finished the agreement: consent is recorded, given to the ad networks, and the
     * waiting SDKs are set up.
     */
    public static void onAgree() {
        AccountPrivacyMgr.getInstance().setAgreePolicy();
        WindMillAd.sharedAds().setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);
        initAfterAgreePolicyOnce();
    }

    public static void onActivityResume(Activity activity) {
        AccountPrivacyMgr privacy = AccountPrivacyMgr.getInstance();
        if (privacy.isAgreePolicy()) {
            initAfterAgreePolicyOnce();
        }
        boolean pending = !privacy.isAgreePolicy() || privacy.isPolicyUpgrade();
        if (activity != null && mAgreementUrl != null && pending && !GDPRCheckHelper.isDialogShowing()) {
            Log.d(TAG, "agreement pending, shown again");
            GDPRCheckHelper.setActivity(activity);
            GDPRCheckHelper.showCheckDialog(mAgreementUrl);
        }
    }

    private static void initAfterAgreePolicyOnce() {
        if (mInitDone) {
            return;
        }
        mInitDone = true;
        Log.d(TAG, "initAfterAgreePolicy");
        MainApplicationWrapper.initAfterAgreePolicy();
    }
}
