/*
 * Activity launched with a product id as its intent data: it stores itself in a static field and
 * starts consuming the matching stored purchase if one exists, and finishActivity later closes it
 * and clears that field.
 */
package com.misarel.happyfish.iabutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.misarel.happyfish.utils.LogUtils;

public class IabJNIHelperActivity extends Activity{
	public static Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity  = this;
		LogUtils.log("iabv3 IabJNIHelperActivity start");

		Intent intent = this.getIntent();
		String productId = intent.getData().toString();
		Purchase purchase = IabJNIHelper.mPurchaseMap.get(productId);
		if(purchase != null){
			IabJNIHelper.consumePurchaseAsync(productId);
		}

		LogUtils.log("iabv3 IabJNIHelperActivity end");
	}

	public static void finishActivity() {
		if (mActivity != null) mActivity.finish();
		mActivity = null;
	}

}
