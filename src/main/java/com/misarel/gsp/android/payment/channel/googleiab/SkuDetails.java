/*
 * Parses one store product JSON string into fields in the constructor and afterwards only hands
 * them back through getters. The raw string is kept, so getOrgData and toString return it
 * unchanged.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mJson;
    String mItemType;
    String mSku;
    String mType;
    String mPriceLable;
    String mTitle;
    String mDescription;
    String mCurrency;
    String mAmountMicros;
    double mPrice;

    public SkuDetails(String json) throws JSONException {
        // Callers that pass no item type get "inapp".
        this("inapp", json);
    }
    
    /**
     * Missing keys become empty strings through optString. The exception is price_amount_micros,
     * which must parse as a long, or Long.valueOf throws NumberFormatException out of the
     * constructor.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);

        mSku = o.optString("productId");
        mType = o.optString("type");
        mPriceLable = o.optString("price");//only for display. It should not be used for calculation.
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mCurrency = o.optString("price_currency_code");
        mAmountMicros = o.optString("price_amount_micros");
        // Micros are millionths of the currency unit, so "1990000" gives 1.99; as a double, the
        // result can carry binary rounding.
        mPrice = Long.valueOf(mAmountMicros)/1000000.0d;
    }
    
    public String getSku() { 
        return mSku;
    }
    
    public String getType() {
        return mType;
    }
    
    public String getPriceLable() {
        return mPriceLable;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getDescription() {
        return mDescription;
    }
    
    public String getCurrency() {
        return mCurrency;
    }
    
    public String getAmountMicros() {
        return mAmountMicros;
    }
    
    public double getPrice() {
        return mPrice;
    }
    
    public String getOrgData() {
        return mJson;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
