/*
 * Launches the game, waits for billing to be reported as supported, sets the SKU list, then seeds
 * Play with two owned purchases and one pending purchase. A pause and resume makes the game send
 * the owned ones again. With paying switched on, the test requests a purchase, checks the finish
 * callback and the Firebase purchase event, and consumes the purchase. It then reopens the consume
 * screen and expects a second consume finish with no error. NativeLog counts and the number of DC
 * QueryResult events rise step by step, so the steps depend on running in this order.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.PlayStoreControl;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.happyfish.iabutils.IabJNIHelper;
import com.misarel.happyfish.iabutils.IabJNIHelperActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Google Play billing from the game screen with purchases paid, which only test code can do.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Billing results are reported to the DC service on the stub server, so it must be running
        // before the app starts.
        StubServer.start();
    }

    @Test
    public void paidPurchasesReachTheGameAreConsumedAndComeBackOnResume() throws Exception {
        NativeLog calls = new NativeLog();
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        // A count of 1 means the first such line since calls was made, which is just before the
        // launch.
        calls.waitFor(run, "IabJNIHelper.onGoolgeIABv3Supported true", 1);
        IabJNIHelper.setMetaSkus("pearls_100,pearls_550,starter_pack");
        // The first QueryResult DC event marks the launch's own purchase query as done; the resume
        // below must add a second one.
        run.waitFor("first purchase query", () -> !GameBillingTest.billingDc(run, "QueryResult").isEmpty());

        // two purchases paid before, never consumed: the game gets them again on resume; a third,
        // still pending, is left out (of the DC event's lists too)
        String pkg = run.activity.getPackageName();
        Purchase earlier1 = PlayStoreControl.own(pkg, "pearls_550");
        Purchase earlier2 = PlayStoreControl.own(pkg, "starter_pack");
        PlayStoreControl.pending(pkg, "pearls_100");
        // Pausing then resuming is what makes the game query Play again and receive the two owned
        // purchases.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(run.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(run.activity);
        calls.waitFor(run, "IabJNIHelper.onIABv3PurchaseFinish starter_pack " + earlier2.getOrderId(), 1);
        // Exactly one line for the earlier pearls_550 purchase, so a resume does not report it
        // twice.
        assertEquals(1, calls.lines("IabJNIHelper.onIABv3PurchaseFinish pearls_550 " + earlier1.getOrderId()).size());
        run.waitFor("second purchase query", () -> GameBillingTest.billingDc(run, "QueryResult").size() == 2);
        JSONObject query = GameBillingTest.billingDc(run, "QueryResult").get(1);
        // productIds and orderIds are comma-joined in the same order, and the pending pearls_100
        // is in neither.
        assertEquals("pearls_550,starter_pack", query.getString("productIds"));
        assertEquals(earlier1.getOrderId() + "," + earlier2.getOrderId(), query.getString("orderIds"));

        // Purchases requested from here on complete as paid instead of staying pending.
        PlayStoreControl.setPaid(true);
        assertTrue(IabJNIHelper.requestPurchase(1, "100 Pearls", "pearls_100", "order-77"));
        String granted = calls.waitFor(run, "IabJNIHelper.onIABv3PurchaseFinish pearls_100 ", 1);
        assertTrue(granted, granted.endsWith(" order-77"));
        // Fields split on spaces: [0] is the callback name, [1] the product, [2] the order id that
        // Play assigned.
        String orderId = granted.split(" ")[2];
        assertTrue(FirebaseAnalytics.loggedEvents().toString(), FirebaseAnalytics.loggedEvents().contains(
                "purchase currency=USD item_id=pearls_100 shipping=0.9900000095367432 transaction_id=" + orderId));

        IabJNIHelper.consumePurchaseAsync("pearls_100");
        // Spaces around orderId make it match a whole field of the line, not part of a longer id.
        assertTrue(calls.waitFor(run, "IabJNIHelper.onIABv3ConsumeFinish pearls_100 ", 1).contains(" " + orderId + " "));

        // the consume screen asks again for the same product: Play no longer owns it, and the code
        // reports it consumed once more and tells DC
        Robolectric.buildActivity(IabJNIHelperActivity.class, new Intent().setData(Uri.parse("pearls_100"))).create();
        // A total of two consume-finish lines for pearls_100 since calls was made: the earlier
        // consume plus this one.
        calls.waitFor(run, "IabJNIHelper.onIABv3ConsumeFinish pearls_100 ", 2);
        // The first onConsumeResponse DC event carries the same order id as the purchase.
        assertEquals(orderId, GameBillingTest.billingDc(run, "onConsumeResponse").get(0).getString("orderId"));
        assertEquals(0, calls.lines("IabJNIHelper.onIABv3ConsumeError").size());
    }
}
