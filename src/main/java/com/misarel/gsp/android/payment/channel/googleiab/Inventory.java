package com.misarel.gsp.android.payment.channel.googleiab;

import java.util.ArrayList;
import java.util.List;

/**
 * What an inventory query found: the purchases the account holds and has not consumed, and the
 * details of the products asked for.
 */
public class Inventory {
    final List<Purchase> mPurchases = new ArrayList<Purchase>();
    final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }

    public List<SkuDetails> getAllSkuDetailList() {
        return mSkuDetails;
    }
}
