/*
 * Buys two products on the Google Play channel in one run. The first buy happens while the billing
 * client still ends purchase flows PENDING, so it must fail. It is tracked as failed on the
 * payment server and leaves no entry in the local failed-orders list. After
 * PlayStoreControl.setPaid(true), a second buy must succeed exactly once. Its order must end paid
 * with the right product, and the completion toast must show.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreControl;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.payment.PaymentPlay;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.happyfish.GspController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Orders;
import stubserver.PaymentRoutes;
import stubserver.StubServer;

/**
 * The Google Play channel's buy: setup, order init on the payment stand-in, the purchase flow of
 * the billing stand-in (unpaid unless the test makes it paid), the confirm, the consume.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBuyTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void anUnpaidPurchaseFailsAndBlocksNoLaterOneWhichIsConfirmedAndConsumed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GspController.getInstance().initGSP(activity);
        GspEnvironment.getInstance().setGameUserId("u9");
        Channel play = ChannelHive.getChannel(ChannelHive.ChannelId.GOOGLEIAB);

        PaymentPlay unpaid = new PaymentPlay();
        play.buy("pearls_550", 4.99, "USD", "chest", null, activity, unpaid);
        // PaymentPlay.open builds the screen from the intent the buy started and checks that it is
        // a PmtActivity.
        PaymentPlay.open(activity);
        PaymentPlay.waitFor(() -> !unpaid.results.isEmpty());
        assertEquals("[failed UNKNOWN Error purchasing: IabResult: Purchase not paid: it is pending (response: 6)]",
                unpaid.results.toString());
        // The test waits until the server records the failed track before checking what was kept
        // locally.
        PaymentPlay.waitFor(() -> PaymentRoutes.tracks().toString().contains("result=failed"));
        // An empty list means the pending purchase was not queued for repair, so it leaves nothing
        // behind for later buys.
        assertEquals("[]", GspLocalSetting.getInstance().getStringValueByKey(activity,
                GspLocalSetting.KEY.pay_failed_orders, "[]"));

        PlayStoreControl.setPaid(true);
        PaymentPlay paid = new PaymentPlay();
        play.buy("pearls_100", 0.99, "USD", "chest", null, activity, paid);
        PaymentPlay.open(activity);
        PaymentPlay.waitFor(() -> !paid.results.isEmpty());
        // Exactly one result shows that the paid flow reports only once.
        assertEquals(1, paid.results.size());
        // The order id is the receipt that follows the "success " prefix PaymentPlay adds.
        String order = paid.results.get(0).substring("success ".length());
        assertEquals("paid", Orders.getInstance().get(order).state);
        assertEquals("pearls_100", Orders.getInstance().get(order).product);
        assertEquals("Order completed, please back.", ShadowToast.getTextOfLatestToast());
    }
}
