package com.misarel.happyfish.iabutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.iabutils.utils.IabHelper;
import com.misarel.happyfish.iabutils.utils.Purchase;
import com.misarel.happyfish.utils.LogUtils;

public class IabJNIHelperActivity extends Activity{
	public static Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity  = this;
		LogUtils.log("iabv3 IabJNIHelperActivity start");

		Intent intent = this.getIntent();
		String orderId = intent.getData().toString();
		Purchase purchase = IabJNIHelper.mPurchaseMap.get(orderId);
		if(purchase != null){
			try{
				ApplicationActivity.mHelper.consumeAsync(purchase, IabJNIHelper.mConsumeFinishedListener);
			}catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}

		LogUtils.log("iabv3 IabJNIHelperActivity end");
	}

	public static void finishActivity() {
		if (mActivity != null) mActivity.finish();
		mActivity = null;
	}

}
