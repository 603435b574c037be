/*
 * Helpers for the notification path: mapping a sequence number to its switch type and scheduling
 * priority, moving a fire time into the allowed hours, and keeping a persisted queue of delivery
 * records. saveDC appends a record as a JSON object to a JSON array string in shared preferences.
 * sendDC later sends each record through DCProcessor and removes the list.
 */
package com.misarel.happyfish.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misarel.poseidon.DCProcessor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationUtils {
    private static final String PREF_DC_NAME = "notification_dc_prefs";
    private static final String KEY_DC_LIST = "dc_list";

    /**
     * Several sequences share one switch type, such as 101 to 103 or 10 to 12; any sequence not
     * listed, including the 1000 that RemoteNotificationService uses, maps to PNST_unknown.
     */
    public static PushNotificationSwitchType getSwitchTypeBySeqNum(int SeqNum) {
        switch (SeqNum) {
            case 2: // vip
                return PushNotificationSwitchType.PNST_VIP;

            case 101:
            case 102:
            case 103:
                return PushNotificationSwitchType.PNST_return;

            case 9: // summon
                return PushNotificationSwitchType.PNST_summon;

            case 8: // 皇冠交易
                return PushNotificationSwitchType.PNST_crownTrade;

            case 7: //宝石合成
                return PushNotificationSwitchType.PNST_gemCombine;

            case 5:
                return PushNotificationSwitchType.PNST_fishEgg;

            case 6: //羁绊
                return PushNotificationSwitchType.PNST_bandFish;

            case 3:
            case 4:
                return PushNotificationSwitchType.PNST_mateFish;

            case 13: //fish feed
                return PushNotificationSwitchType.PNST_feedFish;
            case 14:
                return PushNotificationSwitchType.PNST_collectProduce;
            case 10:
            case 11:
            case 12:
                return PushNotificationSwitchType.PNST_social;
            default:
                return PushNotificationSwitchType.PNST_unknown;
        }
    }

    /**
     * Searches the PushNotificationSequenceNum values in order; a value with no matching constant
     * gets priority 0, which means no offset from the window start.
     */
    public static int getPriorityByValue(int value) {
        for (PushNotificationSequenceNum seq : PushNotificationSequenceNum.values()) {
            if (seq.value == value) {
                return seq.priority;
            }
        }
        return 0;
    }

    /**
     * Times inside the window are returned unchanged, and windowEndHour counts as inside only at
     * minute 0. With a 9 to 21 window, 21:00 stays, 21:01 and 23:30 move to 09:00 the next day,
     * and 07:15 moves to 09:00 the same day. Any moved time then gets priority seconds added. The
     * same Calendar object is changed and returned.
     */
    public static Calendar adjustToNotificationWindow(Calendar target, int windowStartHour, int windowEndHour, int priority) {
        int targetHour = target.get(Calendar.HOUR_OF_DAY);
        int targetMinute = target.get(Calendar.MINUTE);
        if (targetHour < windowStartHour) {
            target.set(Calendar.HOUR_OF_DAY, windowStartHour);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.SECOND, 0);
            target.add(Calendar.SECOND, priority);
        } else if (targetHour > windowEndHour || (targetHour == windowEndHour && targetMinute > 0)) {
            target.add(Calendar.DATE, 1);

            target.set(Calendar.HOUR_OF_DAY, windowStartHour);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.SECOND, 0);
            target.add(Calendar.SECOND, priority); // + priority 错开时间
        }

        return target;
    }


    public static void saveDC(Context context, Map<String, String> dcData) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_DC_NAME, Context.MODE_PRIVATE);
        // A missing list reads as an empty array; if the stored string is not valid JSON, the save
        // only prints a stack trace and the stored list is left as it was.
        String dcListStr = prefs.getString(KEY_DC_LIST, "[]");

        try {
            JSONArray dcArray = new JSONArray(dcListStr);
            JSONObject newDc = new JSONObject();
            for (Map.Entry<String, String> entry : dcData.entrySet()) {
                newDc.put(entry.getKey(), entry.getValue());
            }
            dcArray.put(newDc);
            prefs.edit().putString(KEY_DC_LIST, dcArray.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendDC(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_DC_NAME, Context.MODE_PRIVATE);
        String dcListStr = prefs.getString(KEY_DC_LIST, "[]");
        try {
            // Each stored object becomes a string map sent as a push event; the list is removed
            // only after every record has been sent without a JSON error.
            JSONArray dcArray = new JSONArray(dcListStr);
            if (dcArray.length() == 0) {
                Log.d("PushNotification", "No save dc");
                return;
            }
            for (int i = 0; i < dcArray.length(); i++) {
                JSONObject jsonObject = dcArray.getJSONObject(i);
                Map<String, String> dcMap = new HashMap<>();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    dcMap.put(key, jsonObject.getString(key));
                }
                DCProcessor.sendDCForJava("pushMSG", "push", dcMap);
            }
            // 清空本地存储
            prefs.edit().remove(KEY_DC_LIST).apply();
            Log.d("PushNotification", "All dc sent and cleared.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
