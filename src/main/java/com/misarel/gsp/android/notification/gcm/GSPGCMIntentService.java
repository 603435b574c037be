/*
 * Handles the callbacks that GCM delivers to the app. It supplies the sender id from the
 * notification config and forwards registration changes to the GSP server through ServerUtilities,
 * but only while a game user id is known. It also hands each push message to GspNotificationAgent
 * for display and reporting. Unregistration reaches the server only when the device is recorded as
 * registered there.
 */
package com.misarel.gsp.android.notification.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.notification.GspNotificationAgent;
import com.misarel.gsp.android.notification.ServerUtilities;

import java.util.Map;

/**
 * 接受GCM推送，并且处理
 */
public class GSPGCMIntentService extends GCMBaseIntentService {

    public static final String LOG_TAG = GSPGCMIntentService.class.getName();


    @Override
    // 从通知配置中读取 sender id
    protected String[] getSenderIds(Context context) {
		Map<String, Object> map = GspConfigManager.getInstance()
				.getNotificationConfig(context);

		// This is the sender_id key that GspNotificationAgent.init requires to be non-empty before
		// it registers.
		String senderId = (String) map.get("sender_id");
        return new String[] { senderId };
    }

    @Override
    protected void onRegistered(Context context, String regId) {
    	Log.i(LOG_TAG, "Device registered: regId = " + regId+",notification reg game server");
        String userId = GspMetaHive.getInstance().getGameUserId();
        String macAddress = GspMetaInfo.getMacAddress(context);
        Log.d(LOG_TAG, "macAddress=" + macAddress);
        // Without a user id the new registration id is not sent now; a later init then finds a
        // non-empty id and posts it from its own background task.
        if (userId != null && !"".equals(userId)) {
        	ServerUtilities.register(context, userId, regId, macAddress);
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    	Log.d(LOG_TAG, "Device unregistered");
        String userId = GspMetaHive.getInstance().getGameUserId();
        String macAddress = GspMetaInfo.getMacAddress(context);
        // ServerUtilities sets this flag true after a successful POST and false after a successful
        // DELETE.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            if (userId != null && !"".equals(userId)) {
            	Log.d(LOG_TAG, "ServerUtilities.unregister begin");
                ServerUtilities.unregister(context, userId, regId, macAddress);
            }
            else {
				Log.d(LOG_TAG, "GCMRegistrar gameUserId is null");
            }
        }
        else {
            // This callback results from the call to unregister made on
            // ServerUtilities when the registration to the server failed.
        	Log.d(LOG_TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

		Log.i("onMessage", "Received message");
		// These defaults give handleNotification non-null values even when the push omits a field.
		String msg = "";
		String id="";
		int nid = 0;
		if(intent.getStringExtra("message")!=null){
			msg = intent.getStringExtra("message");
		}
		if(intent.getStringExtra("id")!=null){
			id = intent.getStringExtra("id");
		}
		if(intent.getStringExtra("nid")!=null){
			String nidTemp = intent.getStringExtra("nid");
			try
			{
				// For example, "7" gives 7, while "abc" or a value beyond int range throws and
				// falls back to 0.
				nid = Integer.parseInt(nidTemp);
			}
			catch (Exception e)
			{
				Log.d("onMessage", "nid is not int");
				nid = 0;
			}
		}
		Log.d("onMessage", "msg="+msg+",id="+id+",nid="+nid);

        GspNotificationAgent.getInstance().handleNotification(context,msg,id,nid);

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i(LOG_TAG, "Received deleted messages notification:" + total);
    }

    @Override
    public void onError(Context context, String errorId) {
    	Log.d(LOG_TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.d(LOG_TAG, "Received recoverable error: " + errorId);
        // The retry decision is left to the base class unchanged; this override only logs.
        return super.onRecoverableError(context, errorId);
    }

}
