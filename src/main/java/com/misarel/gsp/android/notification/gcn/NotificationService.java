/*
 * Polls a push server on a timer and hands each pending notification to GspNotificationAgent. The
 * first start command reads app id, key, period and URL from the intent extras and schedules a
 * task. On each tick that task sends a signed POST when a game user id is known, then passes every
 * JSON message in the reply to handleMessage. Later start commands only return while isStart is
 * set; onDestroy cancels the timer and clears the flag.
 */
package com.misarel.gsp.android.notification.gcn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.crypto.SecretUtils;
import com.misarel.gsp.android.notification.GspNotificationAgent;
import com.misarel.gsp.android.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationService extends Service {
	
	private Timer m_timer = new Timer();  
	private boolean isStart = false;
	private String gspAppId = null;
	private String gspAppKey = null;
	/**
	 * Poll interval in milliseconds, so the default of 60000 is one minute; a non-numeric "period"
	 * extra makes Integer.parseInt throw in onStartCommand.
	 */
	private int period = 60000;
	private String m_pushurl = "http://10.130.120.76:8029/apis/l";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("NotificationService","NotificationService,onCreate start");
		super.onCreate();
	}
	
	@Override  
    public void onDestroy() {  
    	Log.i("NotificationService","NotificationService,onDestroy start");
        m_timer.cancel();   
        isStart = false;
        super.onDestroy();  
    } 
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("NotificationService","onStartCommand start,flags="+flags+",startId="+startId+",isStart="+isStart);
		// Extras on later start intents are ignored, so a new period or URL takes effect only
		// after the service is destroyed and started again.
		if(isStart) {
			return START_REDELIVER_INTENT;
		}
		isStart = true ;
		Bundle bundle = intent.getExtras();
		gspAppId = bundle.getString("gspAppId");
		gspAppKey = bundle.getString("gspAppKey");
		String push_period = bundle.getString("period");
		String push_url = bundle.getString("pushurl");
		if(push_period!=null) {
			period = Integer.parseInt(push_period);
		}
		if(push_url!=null) {
			m_pushurl = push_url;
		}
		
		// polls the push server for pending notifications
		TimerTask task = new TimerTask(){   
			
            @Override   
            public void run() {  
            	String gameUserId = GspMetaHive.getInstance().getGameUserId();
            	// A missing or empty user id skips only this tick; the timer keeps running and
            	// retries on the next period.
            	if(gameUserId==null||"".equalsIgnoreCase(gameUserId)) {
            		Log.i("NotificationService",">>>>gameUserId is null...");
            	}else {
            		receiveNotification(gspAppId,gspAppKey,gameUserId);
            	}
               
            }   
        };   
		// The first poll runs immediately with delay 0, then once every period ms; Timer rejects a
		// period of zero or less with IllegalArgumentException.
		m_timer.schedule(task, 0, period);
		return START_REDELIVER_INTENT;
	}
	
	
	private void receiveNotification(String gspAppId, String gspAppKey, String gameUserId) {
		Log.i("NotificationService","receiveNotification start...");
		String NOTIFY = "a";
	    String CALLSTR = "s";
	    String CALLID = "t";
	    String GAMEUID = "u";
	    
	    // Whole seconds since the epoch, so two polls within the same second carry the same
	    // timestamp.
	    long timeId = System.currentTimeMillis() / 1000L;

	    String timeStamp = String.valueOf(timeId);

	    Map<String, String> paraMap = new HashMap();
	    paraMap.put(NOTIFY, gspAppId);
	    paraMap.put(CALLID, timeStamp);
	    paraMap.put(GAMEUID, gameUserId);
	    // request signature: first 10 chars of the MD5 over app id, timestamp, user id and key
	    String through = gspAppId + timeStamp + gameUserId + gspAppKey;
	    paraMap.put(CALLSTR, SecretUtils.getMD5Str(through).substring(0, 10));
	    Log.d("NotificationService", "paraStr=" + paraMap.toString());
	    try {
	      String result = HttpUtils.stringFromPost(m_pushurl, paraMap);
	      // A null or empty reply means there is nothing to deliver on this tick.
	      if ((result == null) || (result.equals("")))
	        return;
	      Log.d("NotificationService", "result=" + result);
	      JSONTokener jsonTokener = new JSONTokener(result);
	      JSONArray jsonArray = null;
	      try {
	        // A reply whose top-level value is not a JSON array fails this cast, is caught by the
	        // generic Exception branch, and ends this poll.
	        jsonArray = (JSONArray)jsonTokener.nextValue();
	      }
	      catch (JSONException e)
	      {
	        Log.d("NotificationService", "JSONArray Exception=" + e.toString());
	        return;
	      } catch (Exception e) {
	        Log.d("NotificationService", "Exception=" + e.toString());
	        return;
	      }
	      if (jsonArray == null) return;

	      Context ctx = getApplicationContext();
	      for (int i = 0; i < jsonArray.length(); i++) {
	        // The try/catch sits inside the loop, so a JSONException on one entry is logged and
	        // the remaining entries are still handled.
	        try {
	          JSONObject message = (JSONObject)jsonArray.get(i);
	          handleMessage(ctx, message);
	        } catch (JSONException e) {
	          Log.d("NotificationService", "JSONArray get msg Exception=" + e.toString());
	        }
	      }
	    } catch (IOException e) {
	      Log.d("NotificationService", "IOException=" + e.toString()); return;
	    }
	}

	/**
	 * Only "message" is required and the entry is dropped without it; "id" falls back to "" and
	 * "nid" to 0 when missing or non-numeric. For example, {"message":"hi","nid":"7"} yields
	 * localId "" and nId 7.
	 */
	private void handleMessage(Context ctx, JSONObject json) {
		String msg = null;
	    try {
	      msg = json.getString("message");
	    } catch (JSONException e) {
	      Log.d("NotificationService", "JSONArray get msg Exception=" + e.toString());
	      return;
	    }

	    String localId = "";
	    try {
	      localId = json.getString("id");
	    } catch (JSONException e) {
	      Log.d("NotificationService", "JSON Exception,id is null:" + e.toString());
	    }

	    int nId = 0;
	    try {
	      nId = Integer.parseInt(json.getString("nid"));
	    } catch (JSONException e) {
	      Log.d("NotificationService", "JSON Exception,nid is null:" + e.toString());
	    } catch (Exception e) {
	      Log.d("NotificationService", "Exception,nid is null:" + e.toString());
	    }
	    GspNotificationAgent.getInstance().handleNotification(ctx, msg, localId, nId);
	}
}
