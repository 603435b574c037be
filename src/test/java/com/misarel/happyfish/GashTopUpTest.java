/*
 * Drives three GASH top-ups through the game's pay call and checks what nativeOnPay reports for
 * each. After each pay, PaymentPlay opens the payment screen and follows one link on it. The
 * NativeLog made before the launch then waits for the nth nativeOnPay line, so the three orders
 * must run in this order, with the counts 1, 2 and 3 rising alongside them. After each order the
 * test reads its state from the stub server's Orders; TopUpControl.setPaid(true) comes only after
 * the first order, so that one stays unpaid.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.misarel.gsp.android.payment.PaymentPlay;
import com.misarel.gsp.android.payment.PmtActivity;
import com.misarel.happyfish.utils.JniUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Orders;
import stubserver.StubServer;
import stubserver.TopUpControl;

/**
 * A GASH top-up as the game asks for it (IPayManagerProxy.pay, the user id in JniUtils slot 1):
 * the payment screen shows the GASH page of the stand-in, and the page's pay (unpaid, unless the
 * test makes it paid) or cancel reaches the game through nativeOnPay.
 */
@RunWith(RobolectricTestRunner.class)
public class GashTopUpTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void unpaidTopUpGivesTheGameCodeOneAPaidOneZeroAndACancelTwo() throws Exception {
        // Made before the launch so only log lines written from here on count; the counts given to
        // waitFor below are totals since this point.
        NativeLog calls = new NativeLog();
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        // initGSP is handed ApplicationActivity.mActivity, which is only non-null once waitForGame
        // has returned.
        GspController.getInstance().initGSP(ApplicationActivity.mActivity); // as AppActivity does
        // The page URL must carry this slot's value as user_id=u42, which the assertion two lines
        // down checks.
        JniUtils.setValue(1, "u42");

        IPayManagerProxy.getInstance().pay("1", "gem_100");
        PmtActivity pmt = PaymentPlay.open(ApplicationActivity.mActivity);
        String page = shadowOf(PaymentPlay.web(pmt)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:18090/gsppay/view/tw_m.jsp?") && page.contains("user_id=u42"));
        String order = PaymentPlay.follow(pmt, "pay");
        // The nativeOnPay line reads product, result code, then order id: code 1 for an order that
        // was left unpaid.
        assertEquals("IPayManagerProxy.nativeOnPay gem_100 1 " + order, calls.waitFor(run, "IPayManagerProxy.nativeOnPay", 1));
        assertEquals("unpaid", Orders.getInstance().get(order).state);
        assertTrue(pmt.isFinishing());

        // Orders paid from here on are marked paid by the stub server, so the second order reports
        // code 0.
        TopUpControl.setPaid(true);
        IPayManagerProxy.getInstance().pay("2", "gem_100");
        order = PaymentPlay.follow(PaymentPlay.open(ApplicationActivity.mActivity), "pay");
        assertEquals("IPayManagerProxy.nativeOnPay gem_100 0 " + order, calls.waitFor(run, "IPayManagerProxy.nativeOnPay", 2));
        assertEquals("paid", Orders.getInstance().get(order).state);

        // Following the cancel link reports code 2 and leaves the order in the canceled state.
        IPayManagerProxy.getInstance().pay("3", "gem_500");
        order = PaymentPlay.follow(PaymentPlay.open(ApplicationActivity.mActivity), "cancel");
        assertEquals("IPayManagerProxy.nativeOnPay gem_500 2 " + order, calls.waitFor(run, "IPayManagerProxy.nativeOnPay", 3));
        assertEquals("canceled", Orders.getInstance().get(order).state);
    }
}
