/*
 * Lazily built singleton that, when StartupConfig enables CM game pay, fetches the controller's
 * own singleton by reflection and forwards init, initSlow and attachBaseContext to it. When the
 * flag is off, loading throws or clean has run, inner is null and every call does nothing.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.app.Application;

import com.misarel.happyfish.config.StartupConfig;

import java.lang.reflect.Method;

public class CMGameManagerProxy implements ICNMMManager {

	private static CMGameManagerProxy instance;
	private ICNMMManager inner = null;
	private Activity mActivity = null;
	private boolean attachBaseContextCalled = false; //防止重复调用

	private CMGameManagerProxy() {
		if (StartupConfig.isSDKCMGAMEPayEnabled()) {
			try {
				Class cls = Class.forName("com.misarel.happyfish.payment.CMGameController");
				Method methodInstance = cls.getMethod("getInstance");
				inner = (ICNMMManager)methodInstance.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CMGameManagerProxy getInstance() {
		if (instance == null) {
			instance = new CMGameManagerProxy();
		}
		return instance;
	}

	public void clean() {
		inner = null;
	}

	@Override
	public void init(Activity activity) {
		if (inner != null) {	
			mActivity = activity;
			inner.init(mActivity);			
		}
	}

	@Override
	public void initSlow(Activity activity) {
		if (inner != null) {
			// Forwards the activity saved by init, not the argument, so tryInitSlow's null still
			// reaches inner as that saved activity.
			inner.initSlow(mActivity);			
		}
	}

	public static void tryInitSlow() {
		getInstance().initSlow(null);
	}
	
	public void attachBaseContext(Application application){
		if (this.attachBaseContextCalled){
			return;
		}
		// The flag is set before the inner check, so even a call made while inner is null blocks
		// later ones.
		this.attachBaseContextCalled = true;
		
		if (inner != null){
			inner.attachBaseContext(application);
		}
	}

}
