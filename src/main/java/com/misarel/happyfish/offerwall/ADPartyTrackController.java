/*
 * Forwards tracking calls to the Party Track SDK through a lazily created single instance.
 * onCreateWhenSplashing starts the SDK with the app id and key. onCreate stores the activity that
 * addEventById and payment need in order to post SDK calls to its UI thread. The static addEvent
 * and payment are the outside entry points; the static payment first reads its four values from
 * JniUtils by index. Any event or payment requested before onCreate has stored an activity is
 * dropped silently.
 */
package com.misarel.happyfish.offerwall;

import android.app.Activity;
import android.util.Log;

import com.misarel.happyfish.utils.JniUtils;

import it.partytrack.sdk.Track;

public class ADPartyTrackController {
    private static final String TAG = ADPartyTrackController.class.getName();

    private static final String APP_KEY = "YOUR_PARTYTRACK_APP_KEY";
    private static final int APP_ID = 0; // placeholder for the Party Track app id

    private static ADPartyTrackController instance = null;

    /**
     * Set only by onCreate; while it is null, addEventById and payment return without tracking
     * anything.
     */
    private Activity activity = null;

    public static ADPartyTrackController getInstance() {
        if(instance == null){
            instance = new ADPartyTrackController();
        }
        return instance;
    }

    public void onCreateWhenSplashing(final Activity activity) {
        Log.d(TAG, TAG + " onCreateWhenSplashing");
        Track.start(activity, APP_ID, APP_KEY);
    }
    
    public void onCreate(final Activity activity) {
        Log.d(TAG, TAG+" onCreate");
        ADPartyTrackController.this.activity = activity;
    }

    public static void addEvent(int eventId) {
        getInstance().addEventById(eventId);
    }

    /**
     * Reads item name, price, currency and quantity from JniUtils slots 0, 1, 2 and 3 in that
     * order, then forwards them to the instance method of the same name.
     */
    public static void payment() {
        String itemName = JniUtils.getString(0);
        float itemPrice = JniUtils.getFloat(1);
        String currency = JniUtils.getString(2);
        int itemNum= JniUtils.getInt(3);
        
        getInstance().payment(itemName, itemPrice, currency, itemNum);
    }

    public void addEventById(final int eventId){
        if(activity == null){
            return;
        }
        // The SDK call runs later on the UI thread. Exceptions there are printed, not rethrown,
        // because the caller has already returned by then.
        this.activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                try{
                    Log.d(TAG, TAG + " eventId:" + eventId);
                    Track.event(eventId);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
        });
    }

    /**
     * Follows the same pattern as addEventById; the parameters are final so the Runnable can
     * capture them.
     */
    public void payment(final String itemName, final float itemPrice, final String currency, final int itemNum){
        if(activity == null){
            return;
        }
        this.activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                try{
                    Log.d(TAG, TAG + " name:" + itemName + " price:" + itemPrice 
                            + " currency:" + currency +" num:" + itemNum);
                    Track.payment(itemName, itemPrice, currency, itemNum);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
        });
    }


}
