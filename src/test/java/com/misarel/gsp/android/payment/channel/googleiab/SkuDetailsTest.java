package com.misarel.gsp.android.payment.channel.googleiab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkuDetailsTest {

    @Test
    public void readsTheStoreDetails() throws Exception {
        SkuDetails sku = new SkuDetails("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"title\":\"100 gems\",\"price_currency_code\":\"USD\",\"price_amount_micros\":\"1990000\"}");
        assertEquals("gem_100", sku.getSku());
        assertEquals("$1.99", sku.getPriceLable());
        assertEquals("USD", sku.getCurrency());
        assertEquals(1.99d, sku.getPrice(), 1e-9);
        assertEquals("", sku.getDescription());
    }

    @Test(expected = NumberFormatException.class)
    public void missingPriceIsRejected() throws Exception {
        new SkuDetails("subs", "{\"productId\":\"vip\"}");
    }
}
