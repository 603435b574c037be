package com.misarel.gsp.android.notification;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.backend.Commucation;
import com.misarel.gsp.android.base.log.Logger;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.exception.GspException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
* Helper class used to communicate with the gspserver.
*/
public final class ServerUtilities {

  /**
   * Backoff starts at 2000–2999 ms and doubles after each failure. Five attempts sleep four times,
   * e.g. 2500 + 5000 + 10000 + 20000 = 37500 ms before giving up.
   */
  private static final int MAX_ATTEMPTS = 5;
  private static final int BACKOFF_MILLI_SECONDS = 2000;
  private static final Random random = new Random();
  private static final String REGISTER_URI = "/token";
  private static Logger logger  = Logger.getLogger("com.misarel.gsp.android.notification");


  /**
   * Register this account/device pair within the server.
   */
  public static boolean register(final Context context, String userId, final String regId,
								 final String macAddress) {

	// On success the registered-on-server flag is set; onUnregistered reads it to decide whether
	// to send a DELETE.
	String packageName = context.getApplicationInfo().packageName;
	
    Map<String, String> params = new HashMap<String, String>();
    params.put("user_token", regId);
    params.put("udid", macAddress);
    params.put("bundle_id", packageName);
    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
    // Once GCM returns a registration id, we need to register it in the
    // server. As the server might be down, we will retry it a couple
    // times.
      for (int i = 1; i <= MAX_ATTEMPTS; i++) {
      logger.d("Attempt #" + i + " to register");
      try {
        // Every exception is retried. Each call to post overwrites the "random" entry in params.
        post(params, userId, GspMetaHive.getInstance().getGspAppId(),
        		GspMetaHive.getInstance().getGspAppSecret());
        GCMRegistrar.setRegisteredOnServer(context, true);
        return true;
      }
      catch (Exception e) {
        // Here we are simplifying and retrying on any error.
    	  logger.e("Failed to register on attempt " + i, e);
        if (i == MAX_ATTEMPTS) {
            return false;
        }
        try {
        	logger.d("Sleeping for " + backoff + " ms before retry");
          Thread.sleep(backoff);
        }
        catch (InterruptedException e1) {
          // Activity finished before we complete - exit.
        	logger.d("Thread interrupted: abort remaining retries!");
          // Restores the interrupt status so the cancelled caller can still see it.
          Thread.currentThread().interrupt();
          return false;
        }
        // increase backoff exponentially
        backoff *= 2;
      }
    }
      // Only reached if MAX_ATTEMPTS is below 1.
      return false;
  }

  /**
   * Unregister this account/device pair within the server.
   */
  public static void unregister(final Context context, String userId, final String regId,
								final String macAddress) {
	  // A single attempt with no retry. The registered-on-server flag is cleared only when the
	  // DELETE succeeds.
	  logger.i("unregistering device (regId = " + regId + ")");
    Map<String, String> params = new HashMap<String, String>();
    params.put("user_token", regId);
    params.put("udid", macAddress);

    try {
      delete(params, userId, GspMetaHive.getInstance().getGspAppId(),
      		GspMetaHive.getInstance().getGspAppSecret());
      GCMRegistrar.setRegisteredOnServer(context, false);
    }
    catch (Exception e) {
      // At this point the device is unregistered from GCM, but still
      // registered in the server.
    	logger.e("Failed to register on attempt ", e);
    }
  }

	/**
	 * Issue a POST request to the server.
	 *
	 * @param params
	 *            request parameters.
	 * @throws GspException
	 * @throws JSONException
	 */
	private static void post(Map<String, String> params, String userId,
			String gspAppId, String gspAppKey) throws GspException, JSONException {

		Random random = new Random();
		// The same random value goes into the body params, the query string and the doPostRequest
		// call with the app key. Example URL:
		// {server}/{version}/app_{appId}/user_{userId}/token?random=12345.
		String randomStr = String.valueOf(Math.abs(random.nextInt() + 10));
		params.put("random", randomStr);
		String endpoint = GspEnvironment.getInstance().getServerAddress()
				+ "/" + GspConfigManager.RESTFUL_API_VERSION + "/" + "app_"
				+ gspAppId + "/" + "user_" + userId + REGISTER_URI;

		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(endpoint + "?");
		requestUrl.append("random="+randomStr);
		
		Commucation.doPostRequest(requestUrl.toString(), params, gspAppKey, randomStr, false);
	}

	/**
	 * Issue a DELETE request to the server.
	 *
	 * @param params
	 *            request parameters.
	 * @throws GspException
	 * @throws JSONException
	 */
	private static void delete(Map<String, String> params, String userId,
			String gspAppId, String gspAppKey) throws GspException, JSONException {

		Random random = new Random();
		String randomStr = String.valueOf(Math.abs(random.nextInt() + 10));
		params.put("random", randomStr);

		String endpoint = GspEnvironment.getInstance().getServerAddress()
				+ "/" + GspConfigManager.RESTFUL_API_VERSION + "/" + "app_"
				+ gspAppId + "/" + "user_" + userId + REGISTER_URI;
		// Unlike post, the random value goes only into params, not onto the URL.
		Commucation.doDeleteRequest(endpoint, params, gspAppKey, randomStr);
	}


}
