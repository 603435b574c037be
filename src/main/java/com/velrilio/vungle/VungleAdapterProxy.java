/*
 * Starts the Vungle SDK with the "appId" entry of the init map and forwards WindMillAd's
 * personal-information permission as Vungle consent. initializeADN pushes consent first, then
 * calls Vungle.init. The init callback reports success or failure to the base adapter, and
 * exceptions thrown synchronously also become failures. notifyPrivacyStatusChange keeps no state
 * and reads the current permission each time it runs.
 */
package com.velrilio.vungle;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class VungleAdapterProxy extends WMCustomAdapterProxy {
    
    
    @Override
    public void initializeADN(Context context, Map<String, Object> map) {
        
        try {
            // Consent is sent before init and again on each change.
            notifyPrivacyStatusChange();
            
            // A missing key yields null, which is passed on to Vungle.init. A non-String value
            // throws ClassCastException, which the catch below reports as an init failure.
            final String appId = (String) map.get("appId");
            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            Vungle.init(appId, context, new InitCallback() {
                @Override
                public void onSuccess() {
                    SigmobLog.i(VungleAdapterProxy.this.getClass().getSimpleName() + " init onSuccess " + appId);
                    callInitSuccess();
                }
                
                @Override
                public void onError(VungleException e) {
                    SigmobLog.i(VungleAdapterProxy.this.getClass().getSimpleName() + " init onError " + e.getLocalizedMessage());
                    // Vungle's error message is forwarded under the generic adapter-load error
                    // code.
                    callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getLocalizedMessage());
                }
                
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                
                }
            });
        } catch (Throwable e) {
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }
    
    @Override
    public String getNetworkSdkVersion() {
        return "6.12.1";
    }
    
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }
    
    @Override
    public int getAdapterSdkVersion() {
        return 20000;
    }
    
    @Override
    public void notifyPrivacyStatusChange() {
        Vungle.Consent consentStatus;
        // Consent is binary: true gives OPTED_IN and false gives OPTED_OUT, so Vungle never
        // receives an unknown state.
        if (WindMillAd.sharedAds().canCollectPersonalInformation()) {
            consentStatus = Vungle.Consent.OPTED_IN;
        } else {
            consentStatus = Vungle.Consent.OPTED_OUT;
        }
        Vungle.updateConsentStatus(consentStatus, null);
    }
}
