/*
 * Singleton proxy that first settles a pay type from StartupConfig flags or, failing those, from
 * MMPayType.dat in the app's files directory. Only when that type is 0 does it load the billing
 * controller's singleton by reflection. Calls then go to that controller if it loaded and are
 * dropped otherwise; attachBaseContext passes through at most once.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.poseidon.FileUtils;

import java.lang.reflect.Method;

public class CNMMManagerProxy implements ICNMMManager {

	private static CNMMManagerProxy instance;
	private ICNMMManager inner = null;
	private Activity mActivity = null;
	private boolean attachBaseContextCalled = false; //防止重复调用
	private int MMPayType = 0;		// 0:CM_MM, other is get from MMPayType.dat

	private CNMMManagerProxy(Context ctx) {
		// Must run before isCMMMOpen, which reads the field this sets.
		initMMPayType(ctx);
		if (isCMMMOpen()) {
			try {
				Class cls = Class.forName("com.misarel.happyfish.payment.MobileBillingController");
				Method methodInstance = cls.getMethod("getInstance");
				inner = (ICNMMManager)methodInstance.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CNMMManagerProxy getInstance(Context ctx) {
		if (instance == null) {
			instance = new CNMMManagerProxy(ctx);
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
			inner.initSlow(mActivity);			
		}
	}

	public static void tryInitSlow() {
		// If no instance exists yet, the null context skips the file read, so the type stays 0
		// unless a StartupConfig flag sets it.
		getInstance(null).initSlow(null);
	}
	
	public void attachBaseContext(Application application){
		if (this.attachBaseContextCalled){
			return;
		}
		this.attachBaseContextCalled = true;
		// application must be non-null here; toString is invoked before the inner check.
		android.util.Log.d("CNMMManagerProxy","CNMMManagerProxy attachBaseContext() 123 " + application.toString() + "," + ((inner == null) ? "null" : inner.toString()));
		if (inner != null){
			inner.attachBaseContext(application);
		}
	}

	/**
	 * read MMPayType.dat set MMPayType=0 for CM_MM, others for CM_GAME
	 */
	public void initMMPayType(Context ctx) {
		// The flags are checked in order and the first one set wins; the file is read only when
		// none is.
		if (StartupConfig.isSDKCMMMEnabled()) {
			MMPayType = 0;
			return;
		}
		if (StartupConfig.isSDKCMGAMEEnabled()) {
			MMPayType = 1;
			return;
		}
		if (StartupConfig.isSDKCMGAMEPayEnabledForce()) {
			MMPayType = 1;
			return;
		}
		if (ctx == null) {
			android.util.Log.e("CNMMManagerProxy","initMMPayType(),Context is null!");
			return;
		}
		String fName = ctx.getFilesDir().getAbsolutePath() + "/MMPayType.dat";
		android.util.Log.d("CNMMManagerProxy", "initMMPayType(),path=" + fName);
		int v = -1;
		if (FileUtils.fileExists(fName)) {
			try {
				String txt = FileUtils.readFileToString(fName);
				android.util.Log.d("CNMMManagerProxy", "initMMPayType(),read:" + ((txt == null) ? "null" : txt));
				if (txt != null) {
					// Integer.valueOf throws on text that is not a plain integer, such as one with
					// a trailing newline; the catch then leaves v at -1.
					v = Integer.valueOf(txt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without a parsed integer, MMPayType keeps its value, 0 at construction. A file holding
		// "2" sets 2, so neither isCMMMOpen nor isCMGameOpen is true.
		if (v != -1) {
			MMPayType = v;
			android.util.Log.d("CNMMManagerProxy", "initMMPayType(),MMPayType change to " + MMPayType);
		}
	}

	public boolean isCMMMOpen() {
		android.util.Log.d("CNMMManagerProxy", "isCMMMOpen： " + MMPayType);
		return MMPayType == 0;
	}

	public boolean isCMGameOpen() {
		android.util.Log.d("CNMMManagerProxy", "isCMGameOpen： " + MMPayType);
		return (MMPayType == 1);
	}
}
