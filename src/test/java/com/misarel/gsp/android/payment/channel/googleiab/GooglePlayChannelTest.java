/*
 * Runs the Google Play channel against the stub server in three tests, each of which calls start
 * with its own user id. The first test makes the confirm meet one outage and checks the order is
 * kept in pay_failed_orders while the server still has it as created. It then runs
 * PaymentAgent.startRepair until the list empties and the order is paid. The second asks for three
 * product ids and expects only the two the catalogue knows. The third checks that calls a channel
 * does not offer throw.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.PlayStoreControl;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.PaymentPlay;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.exception.GspNotSupportMethodException;
import com.misarel.happyfish.GspController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Orders;
import stubserver.PaymentRoutes;
import stubserver.StubServer;

/**
 * The Google Play channel's repair of a failed confirm, its product list, and the calls the
 * payment channels do not offer.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayChannelTest {
    /**
     * Set by start, which each test must call before it uses either field.
     */
    private Activity activity;
    private Channel play;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Builds a fresh activity and runs initGSP again, so each test begins from init with its own
     * user.
     */
    private void start(String user) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GspController.getInstance().initGSP(activity);
        GspEnvironment.getInstance().setGameUserId(user);
        play = ChannelHive.getChannel(ChannelHive.ChannelId.GOOGLEIAB);
    }

    /**
     * Reads the stored failed-orders JSON array. The "[]" default makes a missing key read as an
     * empty list.
     */
    private static JSONArray failedOrders() throws Exception {
        Context context = GspEnvironment.getInstance().getAndroidContext();
        return new JSONArray(GspLocalSetting.getInstance().getStringValueByKey(context,
                GspLocalSetting.KEY.pay_failed_orders, "[]"));
    }

    @Test
    public void aConfirmTheServerMissedIsKeptAndRepaired() throws Exception {
        start("u5");
        PlayStoreControl.setPaid(true);
        // One refused request: the order init still succeeds, since the order exists as created
        // below, so the refusal hits the confirm and the buy reports NET_ERROR.
        PaymentRoutes.outage(1);
        PaymentPlay buy = new PaymentPlay();
        play.buy("starter_pack", 1.99, "USD", null, null, activity, buy);
        PaymentPlay.open(activity);
        PaymentPlay.waitFor(() -> !buy.results.isEmpty());
        assertTrue(buy.results.get(0), buy.results.get(0).startsWith("failed NET_ERROR "));
        assertEquals(1, failedOrders().length());
        // Each kept entry is a JSON string whose query object holds order_id, which lets the test
        // find the order on the server.
        String order = new JSONObject(failedOrders().getString(0)).getJSONObject("query").getString("order_id");
        // The state is still created, which shows the server never received the confirm.
        assertEquals("created", Orders.getInstance().get(order).state);

        PaymentAgent.startRepair();
        // Repair runs in the background, so the test polls until the kept list is empty.
        PaymentPlay.waitFor(() -> failedOrders().length() == 0);
        assertEquals("paid", Orders.getInstance().get(order).state);
    }

    @Test
    public void theProductListIsTheCatalogues() throws Exception {
        start("u6");
        AtomicReference<List<Sku>> found = new AtomicReference<List<Sku>>();
        play.getValidSkuList(null, Arrays.asList("pearls_100", "starter_pack", "gold_9"), null, activity,
                new CallbackBase<List<Sku>>() {
                    @Override
                    public void onSuccess(List<Sku> result) {
                        found.set(result);
                    }

                    @Override
                    public void onError(GspErrorCode code, String message) {
                        // An error stores an empty list, so the wait ends and the assertion fails
                        // with a plain mismatch instead of a timeout.
                        found.set(new ArrayList<Sku>());
                    }
                });
        PaymentPlay.waitFor(() -> found.get() != null);
        List<String> skus = new ArrayList<String>();
        for (Sku sku : found.get()) {
            // Each line joins id, price, currency and label; for example "pearls_100 0.99 USD
            // $0.99".
            skus.add(sku.getSkuId() + " " + sku.getPrice() + " " + sku.getCurrency() + " " + sku.getPriceLabel());
        }
        // gold_9 is missing, so ids the catalogue lacks are dropped instead of being reported.
        assertEquals(Arrays.asList("pearls_100 0.99 USD $0.99", "starter_pack 1.99 USD $1.99"), skus);
    }

    @Test
    public void aCallAChannelDoesNotOfferThrows() throws Exception {
        start("u8");
        // The GOOGLEIAB channel has no balance call, and GASH has no buy call.
        assertThrows(GspNotSupportMethodException.class, () -> play.getBalance(null, activity, new PaymentPlay()));
        assertThrows(GspNotSupportMethodException.class, () -> ChannelHive.getChannel(ChannelHive.ChannelId.GASH)
                .buy("gem_100", 1, "TWD", null, null, activity, new PaymentPlay()));
    }
}
