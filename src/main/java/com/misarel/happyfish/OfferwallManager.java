/*
 * Keeps one OfferwallManager whose IAdController list is chosen from StartupConfig once, at
 * construction, and passes calls on to those controllers. Init and user-id calls go to every
 * controller in list order, while callOfferwall goes only to controllers whose name appears in the
 * requested string.
 */
package com.misarel.happyfish;

import android.app.Activity;

import com.misarel.happyfish.config.StartupConfig;

import java.util.ArrayList;

public class OfferwallManager {
	private static OfferwallManager instance = null;
	private String gameUserId = "";
	private ArrayList<IAdController> offerwallProxys = null;
	
	public static OfferwallManager getInstance() {
		if (instance == null) {
			instance = new OfferwallManager();
		}
		return instance;
	}
	
	/**
	 * With Facebook enabled the list stays empty; otherwise Kakao adds Tapjoy then Popcorn, and
	 * the CN SDK adds only Tapjoy. A class that fails to load is printed and leaves the list with
	 * whatever was added before it.
	 */
	private OfferwallManager() {
		offerwallProxys = new ArrayList<IAdController>();
		try {
			if (!StartupConfig.isFacebookEnabled()) {
				if (StartupConfig.isKakaoEnabled()) {
					offerwallProxys.add((IAdController)Class.forName("com.misarel.happyfish.offerwall.ADTapjoyController").newInstance());
					offerwallProxys.add((IAdController)Class.forName("com.misarel.happyfish.offerwall.ADPopcornController").newInstance());
				} else if (StartupConfig.isSDKCNEnabled()) {
					offerwallProxys.add((IAdController)Class.forName("com.misarel.happyfish.offerwall.ADTapjoyController").newInstance());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public String getGameUserId() {
		return gameUserId;
	}
	
	public static native void nativeCallOfferWallRes(boolean success);

	
	public void initWhenApplicationActivity(Activity curActivity) {
		for (int i = 0; i < offerwallProxys.size(); i++) {
			offerwallProxys.get(i).initWhenApplicationActivity(curActivity);
		}
	}

	public void initWhenSplashingActivity(Activity curActivity) {
		for (int i = 0; i < offerwallProxys.size(); i++) {
			offerwallProxys.get(i).initWhenSplashingActivity(curActivity);
		}
	}
	
	public String getName(){
		return null;
	}
	
	public void callOfferwall(String offerwallName) {
		for (int i = 0; i < offerwallProxys.size(); i++) {
			// Substring match: if a controller's name is "Tap", a request for "TapjoyWall" reaches
			// it, so one request can call several controllers.
			if(offerwallName.contains(offerwallProxys.get(i).getName())){
				offerwallProxys.get(i).callOfferwall(offerwallName);	
			}
		}
	}
	
	public void initWithUserId(String userId) {
		// Stored for getGameUserId, which returns an empty string until this runs.
		gameUserId = userId;
		for (int i = 0; i < offerwallProxys.size(); i++) {
			offerwallProxys.get(i).initWithUserId(userId);
		}
	}

	
}
