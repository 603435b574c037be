/*
 * Checks that SkuDetails throws NumberFormatException when the JSON has a productId but no price.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkuDetailsTest {

    @Test(expected = NumberFormatException.class)
    public void missingPriceIsRejected() throws Exception {
        // A subs item whose JSON has no price field at all.
        new SkuDetails("subs", "{\"productId\":\"vip\"}");
    }
}
