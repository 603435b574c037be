package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.happyfish.iabutils.IabJNIHelper;
import com.misarel.poseidon.FileUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing from the game screen, with the billing stand-in unpaid as it is by default.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBillingTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The ext of each billing DC event of that name, in the order posted. */
    static List<JSONObject> billingDc(StartRun run, String event) throws Exception {
        // Keeps the ext object of each line whose category is GooglePlayIABV3 and whose event
        // matches. getJSONObject throws if a matching line has no ext.
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String line : run.server.dcEvents()) {
            JSONObject o = new JSONObject(line);
            if ("GooglePlayIABV3".equals(o.optString("category")) && event.equals(o.optString("event"))) {
                found.add(o.getJSONObject("ext"));
            }
        }
        return found;
    }

    @Test
    public void gameStartsBillingLoadsPricesAndAnUnpaidPurchaseGrantsNothing() throws Exception {
        NativeLog calls = new NativeLog();
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        // Billing must report supported exactly once before SKUs are set.
        calls.waitFor(run, "IabJNIHelper.onGoolgeIABv3Supported true", 1);

        // The SKU list is saved verbatim to google_play_sku.txt in the files dir, and the check
        // reads it back.
        IabJNIHelper.setMetaSkus("pearls_100,pearls_550");
        assertEquals("pearls_100,pearls_550",
                FileUtils.readFileToString(new File(run.activity.getFilesDir(), "google_play_sku.txt").getPath()));
        // The price text stays empty until the product details have arrived, so this is the wait
        // for them.
        run.waitFor("product details", () -> !IabJNIHelper.getSkuPriceTxt("pearls_550").isEmpty());
        assertEquals("$4.99", IabJNIHelper.getSkuPriceTxt("pearls_550"));
        // Each SKU has four price forms: the text with its symbol ("$0.99"), the bare number
        // string ("0.99"), the currency code, and a double compared within 1e-6.
        assertEquals("$0.99", IabJNIHelper.getSkuOriginalPriceTxt("pearls_100"));
        assertEquals("4.99", IabJNIHelper.getSkuPriceByString("pearls_550"));
        assertEquals("0.99", IabJNIHelper.getSkuOriginalPriceByString("pearls_100"));
        assertEquals("USD", IabJNIHelper.getSkuCurrency("pearls_550"));
        assertEquals(4.99, IabJNIHelper.getSkuOriginalPrice("pearls_550"), 1e-6);

        // gold_9 is not among the SKUs set above and is refused with false; pearls_100 is in the
        // list and is accepted.
        assertFalse(IabJNIHelper.requestPurchase(1, "Gold", "gold_9", "order-1"));
        assertTrue(IabJNIHelper.requestPurchase(1, "100 Pearls", "pearls_100", "order-1"));
        run.waitFor("pending purchase in DC", () -> !billingDc(run, "onPurchasesUpdated").isEmpty());
        JSONObject pending = billingDc(run, "onPurchasesUpdated").get(0);
        assertEquals("pearls_100", pending.getString("productId"));
        // "2" is the state this test treats as the unpaid, pending purchase.
        assertEquals("2", pending.getString("state"));

        // a consume of a product with no purchase is dropped without a word to the game
        IabJNIHelper.consumePurchaseAsync("pearls_100");
        // Waiting for an idle main looper and then settling the native log lets any late callback
        // be recorded before the checks.
        run.waitFor("main looper", () -> Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        calls.settle();
        assertTrue(IabJNIHelper.mPurchaseMap.isEmpty());
        assertEquals(0, calls.lines("IabJNIHelper.onIABv3").size());
        assertTrue(FirebaseAnalytics.loggedEvents().isEmpty());
    }
}
