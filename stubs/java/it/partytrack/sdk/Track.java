/*
 * Stand-in for the Party Track SDK's tracker (not served here), written from the app's calls: it
 * keeps each call as one line in the log (tag "PartyTrack") in place of sending it to Party
 * Track's servers. Events and payments before start are dropped.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
    private static final String TAG = "PartyTrack";

    private static boolean started = false;

    public static void start(Context context, int appId, String appKey) {
        started = true;
        Log.i(TAG, "start " + appId + " " + appKey);
    }

    public static void event(int eventId) {
        Log.i(TAG, started ? "event " + eventId : "not started: event " + eventId + " dropped");
    }

    public static void payment(String itemName, float itemPrice, String currency, int itemNum) {
        String call = "payment " + itemName + " " + itemPrice + " " + currency + " " + itemNum;
        Log.i(TAG, started ? call : "not started: " + call + " dropped");
    }
}
