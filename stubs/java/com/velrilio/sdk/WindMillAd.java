/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into. The app registers its custom networks (name, adapter proxy class, init parameters);
 * startWithAppId creates each proxy by class name and starts it (initializeADN), holding what it
 * reports, and reads the app's placements from the mediation's settings for that app id
 * (windmill/APPID.properties on the class path: PLACEMENT.adapter, PLACEMENT.bidding and the extra
 * info handed to the adapter, e.g. PLACEMENT.placementId). loadAd creates the placement's adapter by
 * class name and drives it; the WindMillAdRequest it returns holds what the adapter reports.
 */
package com.velrilio.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velrilio.sdk.custom.WMCustomAdapter;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class WindMillAd {
    private static final String TAG = "WindMillAd";
    private static WindMillAd instance;

    private WindMillConsentStatus consentStatus = WindMillConsentStatus.UNKNOWN;
    private final Map<String, WMCustomAdapterProxy> networks = new LinkedHashMap<String, WMCustomAdapterProxy>();
    private final Map<String, Map<String, Object>> initParams = new HashMap<String, Map<String, Object>>();
    private final Properties placements = new Properties();
    private final List<WindMillAdRequest> requests = new ArrayList<WindMillAdRequest>();

    public static synchronized WindMillAd sharedAds() {
        if (instance == null) {
            instance = new WindMillAd();
        }
        return instance;
    }

    /** Tells every network's proxy of the change. */
    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        consentStatus = status;
        for (WMCustomAdapterProxy proxy : networks.values()) {
            proxy.notifyPrivacyStatusChange();
        }
    }

    public WindMillConsentStatus getUserGDPRConsentStatus() {
        return consentStatus;
    }

    /** No age status is set by this app. */
    public WindMillUserAgeStatus getAgeRestrictedStatus() {
        return WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown;
    }

    public boolean canCollectPersonalInformation() {
        return consentStatus == WindMillConsentStatus.ACCEPT;
    }

    public void addCustomNetwork(String name, String proxyClassName, Map<String, Object> params) {
        try {
            networks.put(name, (WMCustomAdapterProxy) Class.forName(proxyClassName).newInstance());
            initParams.put(name, params);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + proxyClassName, e);
        }
    }

    public void startWithAppId(Context context, String appId) {
        InputStream in = WindMillAd.class.getClassLoader().getResourceAsStream("windmill/" + appId + ".properties");
        try {
            placements.load(in);
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "No placements for app " + appId, e);
        }
        for (Map.Entry<String, WMCustomAdapterProxy> e : networks.entrySet()) {
            WMCustomAdapterProxy proxy = e.getValue();
            Log.i(TAG, e.getKey() + ": sdk " + proxy.getNetworkSdkVersion() + ", adapter "
                    + proxy.getAdapterSdkVersion() + " v" + proxy.baseOnToBidCustomAdapterVersion());
            proxy.initializeADN(context, initParams.get(e.getKey()));
        }
    }

    /** What the network's proxy reported: null while it starts or when no such network, else "success" or "fail CODE MESSAGE". */
    public String getInitResult(String network) {
        WMCustomAdapterProxy proxy = networks.get(network);
        return proxy == null ? null : proxy.getInitResult();
    }

    /** Sets or replaces a placement, as the mediation's settings do. */
    public void addPlacement(String placementId, String adapterClassName, int biddingType, Map<String, String> extraInfo) {
        for (Map.Entry<String, String> e : extraInfo.entrySet()) {
            placements.setProperty(placementId + "." + e.getKey(), e.getValue());
        }
        placements.setProperty(placementId + ".adapter", adapterClassName);
        placements.setProperty(placementId + ".bidding", String.valueOf(biddingType));
    }

    public WindMillAdRequest loadAd(Activity activity, String placementId) {
        String adapterClassName = placements.getProperty(placementId + ".adapter");
        if (adapterClassName == null) {
            throw new IllegalArgumentException("No placement " + placementId);
        }
        WMCustomAdapter adapter;
        try {
            adapter = (WMCustomAdapter) Class.forName(adapterClassName).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + adapterClassName, e);
        }
        Map<String, Object> extraInfo = new HashMap<String, Object>();
        for (String k : placements.stringPropertyNames()) {
            String name = k.substring(k.indexOf('.') + 1);
            if (k.startsWith(placementId + ".") && !name.equals("adapter") && !name.equals("bidding")) {
                extraInfo.put(name, placements.getProperty(k));
            }
        }
        WindMillAdRequest request = new WindMillAdRequest(placementId, adapter, extraInfo);
        adapter.attach(request, Integer.parseInt(placements.getProperty(placementId + ".bidding", "-1")));
        requests.add(request);
        request.load(activity);
        return request;
    }

    /** True while a rewarded or interstitial ad is on screen. */
    public boolean isFullScreenAdShowing() {
        for (WindMillAdRequest r : requests) {
            if (r.isFullScreenShowing()) return true;
        }
        return false;
    }

    /** The host activity's lifecycle as the app forwards it ("start", "resume", ...); on "destroy" the ads held go. */
    public void onActivityState(String state) {
        Log.d(TAG, "activity " + state);
        if ("destroy".equals(state)) {
            for (WindMillAdRequest r : requests) {
                r.destroy();
            }
            requests.clear();
        }
    }
}
