/*
 * Decides at broadcast time whether to start GCN notification registration, using the notification
 * config map from GspConfigManager. It continues only when the config is non-empty, "is_open" is
 * "true" and "service_type" names the GCN type, both matched ignoring case. It then loads the app
 * id, app secret and game user id from GspMetaHive and passes the id, secret, "loop_period" and
 * "push_url" to GspNotificationAgent. Each config value is cast to String, so a non-String entry
 * throws ClassCastException.
 */
package com.misarel.gsp.android.notification.gcn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.notification.GspNotificationAgent;

import java.util.Map;

public class GcnBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("GcnBroadcastReceiver", "onReceive start ... action="+intent.getAction());
		Map<String, Object> notificationConfig =  GspConfigManager.getInstance().getNotificationConfig(context);
		if(notificationConfig==null||notificationConfig.isEmpty()) {
			return;
		}
		String is_open = (String)notificationConfig.get("is_open");
		String service_type = (String)notificationConfig.get("service_type");
		String sender_id = (String)notificationConfig.get("sender_id");
		String loop_period = (String)notificationConfig.get("loop_period");
		String push_url = (String)notificationConfig.get("push_url");
		
		 Log.i("GcnBroadcastReceiver","is_open="+is_open
				 +",service_type="+service_type
				 +",sender_id="+sender_id
				 +",loop_period="+loop_period
				 +",push_url="+push_url);
		
		// Only the literal "true", in any case, enables registration; "1" or "yes" returns here.
		if(is_open==null || !is_open.equalsIgnoreCase("true")) {
			return;
		}
		if(service_type==null || !service_type.equalsIgnoreCase(GspNotificationAgent.TYPE.GCN.toString())) {
			return;
		}
		
		// The context has to be set on GspMetaHive before the three getters are called.
		GspMetaHive.getInstance().setContext(context);
		String gameUserId = GspMetaHive.getInstance().getGameUserId();
		String gspAppId = GspMetaHive.getInstance().getGspAppId();
		String gspAppKey = GspMetaHive.getInstance().getGspAppSecret();
		
		// All three values must be present, although only the id and secret are passed on.
		if(gspAppId == null || gspAppKey == null || gameUserId == null) {
			return;
		}
		Log.i("GcnBroadcastReceiver","gameUserId="+gameUserId+",gspAppId="+gspAppId);
		GspNotificationAgent.getInstance().registeredForGcn(context, gspAppId, gspAppKey, loop_period, push_url);

	}

}
