package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.GspMetaHive;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A payment confirmation the server did not take: the app, the game user and the confirm's
 * params, kept as JSON (toString, parse) until PaymentAgent.startRepair sends it again.
 */
public class FailedOrder {
    private final String appId;
    private final String userId;
    private final Map<String, String> query;

    private FailedOrder(String appId, String userId, Map<String, String> query) {
        this.appId = appId;
        this.userId = userId;
        this.query = query;
    }

    /** The confirm's params, of the current app and game user. */
    public static FailedOrder newFailedOrderFromQuery(Map<String, String> query) {
        return new FailedOrder(GspMetaHive.getInstance().getGspAppId(), GspMetaHive.getInstance().getGameUserId(),
                new HashMap<String, String>(query));
    }

    public static FailedOrder parse(String stored) throws JSONException {
        JSONObject o = new JSONObject(stored);
        JSONObject q = o.getJSONObject("query");
        Map<String, String> query = new HashMap<String, String>();
        for (Iterator<String> keys = q.keys(); keys.hasNext(); ) {
            String key = keys.next();
            query.put(key, q.getString(key));
        }
        return new FailedOrder(o.getString("app_id"), o.getString("user_id"), query);
    }

    /** The payment server's confirm URL of this order's app and user. */
    String confirmUrl() {
        return PaymentAgent.getPaymentHost() + "userpayment/53/1/pay/" + appId + "/" + userId;
    }

    Map<String, String> getQuery() {
        return query;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("app_id", appId).put("user_id", userId).put("query", new JSONObject(query)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
