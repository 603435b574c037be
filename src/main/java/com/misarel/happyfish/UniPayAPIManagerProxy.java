/*
 * Lazily created singleton that, when StartupConfig enables the Unipay SDK, builds the payment
 * manager by reflection through its no-argument constructor and forwards init and pay to it. If
 * the flag is off or creation throws, inner stays null and both calls do nothing.
 */
package com.misarel.happyfish;

import android.content.Context;

import com.misarel.happyfish.config.StartupConfig;

class UniPayAPIManagerProxy implements IUniPayAPIManager {
	private static UniPayAPIManagerProxy instance;

	private IUniPayAPIManager inner;

	public static UniPayAPIManagerProxy getInstance() {
		if (UniPayAPIManagerProxy.instance == null) {
			UniPayAPIManagerProxy.instance = new UniPayAPIManagerProxy();
		}
		return UniPayAPIManagerProxy.instance;
	}

	private UniPayAPIManagerProxy() {
		this.inner = null;
		if (StartupConfig.isSDKUnipayPayEnabled()) {
			try {
				final Class<?> clazz = Class
						.forName("com.misarel.happyfish.payment.UniPayAPIManager");
				this.inner = (IUniPayAPIManager) clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void init(Context ctx) {
		if (this.inner != null) {
			this.inner.init(ctx);
		}
	}

	@Override
	public void pay(String data) {
		if (this.inner != null) {
			this.inner.pay(data);
		}
	}
}
