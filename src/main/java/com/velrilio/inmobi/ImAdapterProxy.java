/*
 * Initializes the InMobi SDK for the WindMill mediation layer and keeps its privacy settings in
 * step with WindMill's. initializeADN reads the app key from the extras, builds a consent JSON
 * object from WindMill's shared consent state, sets the age restriction flag, then starts InMobi
 * and reports the result through callInitSuccess or callInitFail. notifyPrivacyStatusChange
 * rebuilds the same consent object and pushes it with updateGDPRConsent, so both methods must
 * agree on key names and value encoding.
 */
package com.velrilio.inmobi;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : InmobiAdapterProxy
 */
public class ImAdapterProxy extends WMCustomAdapterProxy {
    private String displayManagerVersionKey = "displaymanagerver";
    private String buyerUidKey = "buyeruid";

    @Override
    public void initializeADN(Context context, final Map<String, Object> extra) {
        try {
            // A missing apiKey gives null here, and that null is passed on to InMobiSdk.init. A
            // non-String value throws ClassCastException, which the outer catch turns into
            // callInitFail.
            String appId = (String) extra.get("apiKey");
            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            JSONObject consentObject = new JSONObject();
            try {
                consentObject.put("gdpr_consent_available", WindMillAd.sharedAds().canCollectPersonalInformation());
                // gdpr is sent as a string: "1" only when the WindMill status is ACCEPT, and "0"
                // for every other status.
                String isGdprUser = WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.ACCEPT ? "1" : "0";
                consentObject.put("gdpr", isGdprUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InMobiSdk.setIsAgeRestricted(WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusYES);
            InMobiSdk.init(context, appId, consentObject, new SdkInitializationListener() {
                @Override
                public final void onInitializationComplete(Error error) {
                    SigmobLog.i(ImAdapterProxy.this.getClass().getSimpleName() + " onInitializationComplete:" + error);
                    // A non-null Error from InMobi means init failed, and its message is forwarded
                    // with the adapter load error code.
                    if (error != null) {
                        callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), error.getMessage());
                    } else {
                        callInitSuccess();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage());
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        return InMobiSdk.getVersion();
    }


    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public void notifyPrivacyStatusChange() {
        SigmobLog.i(getClass().getSimpleName() + " notifyPrivacyStatusChange");
        try {
            JSONObject consentObject = new JSONObject();
            consentObject.put("gdpr_consent_available", WindMillAd.sharedAds().canCollectPersonalInformation());
            String isGdprUser = WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.ACCEPT ? "1" : "0";
            consentObject.put("gdpr", isGdprUser);
            InMobiSdk.updateGDPRConsent(consentObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }

}
