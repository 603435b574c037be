/*
 * Drives three web payment channels through PaymentAgent against the stub server's payment pages.
 * Each pass opens the payment screen that the transaction started and checks its page URL carries
 * the user id. It then follows the page's pay link and expects a success whose order is paid and
 * has the channel's product. Two further steps check that an unsigned result fails and that a
 * WEBVIEW transaction passes its amount, extras and return URL into the page.
 */
package com.misarel.gsp.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.payment.channel.ChannelHive.ChannelId;
import com.misarel.happyfish.GspController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.Orders;
import stubserver.StubServer;
import stubserver.TopUpControl;

/**
 * The web channels other than GASH (which the game's top-up covers): MyCard, the payment web and
 * the deprecated web view each open their page of the payment stand-in, and its pay, made paid by
 * the test, ends in success.
 */
@RunWith(RobolectricTestRunner.class)
public class WebChannelsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void eachChannelOpensItsPageAndAPaidPageSucceeds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GspController.getInstance().initGSP(activity);
        GspEnvironment.getInstance().setGameUserId("u7");
        PaymentPlay play = new PaymentPlay();
        // This is set once before the loop, so the pay link of every channel ends paid.
        TopUpControl.setPaid(true);
        // Each row holds the channel, the path its page must start with after the host, and the
        // product that the order must record.
        Object[][] channels = {
                {ChannelId.MYCARD, "gsppay/view/tw_m_mycard.jsp?", "mycard"},
                {ChannelId.PAYCENTER, "gsppay/view/pay_center.jsp?", "paycenter"},
                {ChannelId.WEBVIEW, "poseidon/ajax_pay/index/YOUR_GSP_APP_ID/?", "product1"}};
        for (Object[] c : channels) {
            // Null extras and an amount of 0 are enough here; the last step shows how those
            // arguments reach the URL.
            PaymentAgent.getInstance().startTransaction((ChannelId) c[0], null, activity).recharge(0, null, play);
            PmtActivity pmt = PaymentPlay.open(activity);
            String page = shadowOf(PaymentPlay.web(pmt)).getLastLoadedUrl();
            assertTrue(page, page.startsWith("http://127.0.0.1:18090/" + c[1]) && page.contains("user_id=u7"));
            String order = PaymentPlay.follow(pmt, "pay");
            // Reading the last result works because play is shared across passes and its results
            // list only grows.
            assertEquals("success " + order, play.results.get(play.results.size() - 1));
            assertEquals(c[2], Orders.getInstance().get(order).product);
            assertEquals("paid", Orders.getInstance().get(order).state);
            // isFinishing shows the screen closed itself after reporting the result.
            assertTrue(pmt.isFinishing());
        }

        // a result the payment server did not sign is not believed
        PaymentAgent.getInstance().startTransaction(ChannelId.MYCARD, null, activity).recharge(0, null, play);
        PmtActivity pmt = PaymentPlay.open(activity);
        shadowOf(PaymentPlay.web(pmt)).getWebViewClient().shouldOverrideUrlLoading(PaymentPlay.web(pmt),
                "http://127.0.0.1:18090/gsppay/view/pay_result?order_id=HF1&result=success&sign=0123");
        // The failure message names the order id taken from the result URL.
        assertEquals("failed UNKNOWN payment result not verified: HF1", play.results.get(play.results.size() - 1));

        // the web view page is for what the caller asks: its amount, extras and return URL
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("item_id", "gems");
        extras.put("money_type", "USD");
        // A WEBVIEW transaction is given the extras, an amount of 150 and a return URL, which the
        // page URL below must carry.
        PaymentAgent.getInstance().startTransaction(ChannelId.WEBVIEW, extras, activity).recharge(150, "happyfish://back", play);
        pmt = PaymentPlay.open(activity);
        String page = shadowOf(PaymentPlay.web(pmt)).getLastLoadedUrl();
        assertTrue(page, page.contains("money=150") && page.contains("money_type=USD")
                && page.contains("extend_info=happyfish%3A%2F%2Fback"));
        // The order's product is gems, taken from the item_id extra, where the earlier WEBVIEW
        // pass recorded product1.
        assertEquals("gems", Orders.getInstance().get(PaymentPlay.follow(pmt, "pay")).product);
    }
}
