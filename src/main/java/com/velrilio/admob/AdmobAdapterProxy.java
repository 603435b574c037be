/*
 * Starts the Google Mobile Ads SDK for the mediation layer and copies WindMillAd's GDPR consent
 * and age-restriction settings into the Google consent library. initializeADN stores the context,
 * applies privacy settings, then starts MobileAds. It reports success from the completion
 * callback, or failure if anything throws synchronously. notifyPrivacyStatusChange reuses the
 * stored context, so it does nothing until initializeADN has run.
 */
package com.velrilio.admob;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class AdmobAdapterProxy extends WMCustomAdapterProxy {
    
    /**
     * Set only by initializeADN and read by notifyPrivacyStatusChange; while it is null,
     * changePrivacy returns without touching consent.
     */
    private Context mContext;

    @Override
    public void initializeADN(final Context context, Map<String, Object> stringObjectMap) {
        try {
            mContext = context;
            // Privacy is applied before MobileAds.initialize, so the consent state is already set
            // when the SDK starts.
            changePrivacy(mContext);
            SigmobLog.i(getClass().getSimpleName() + " initializeADN");
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Success is reported as soon as initialization completes; the per-adapter
                    // statuses in initializationStatus are not inspected.
                    callInitSuccess();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // Catching Throwable also turns Errors, not just Exceptions, into an init failure for
            // the mediation layer.
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }
    
    
    @Override
    public String getNetworkSdkVersion() {
        return MobileAds.getVersion().toString();
    }
    

    @Override
    public void notifyPrivacyStatusChange() {
        changePrivacy(mContext);
    }
    
    private void changePrivacy(Context context) {
        if (context == null) {
            return;
        }
        try {
            ConsentInformation consentInformation = ConsentInformation.getInstance(context);

            // DENIED maps to NON_PERSONALIZED and ACCEPT to PERSONALIZED; any other value falls
            // through to UNKNOWN.
            if (WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.DENIED) {
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            } else if (WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.ACCEPT) {
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
            } else {
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
            }

            // Only the YES status sets the under-age tag; every other status clears it.
            if (WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusYES) {
                consentInformation.setTagForUnderAgeOfConsent(true);
            } else {
                consentInformation.setTagForUnderAgeOfConsent(false);
            }
        } catch (Exception e) {
            // Failures are swallowed, so an init in progress continues without the privacy
            // settings.
            e.printStackTrace();
        }

    }
    
    
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }
    
    @Override
    public int getAdapterSdkVersion() {
        return 20000;
    }
    
}
