package com.misarel.gsp.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.happyfish.R;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubhost.Host;

/**
 * The user's side of a payment in the tests: the payment screen, its page, and the outcomes a
 * transaction reports ("success RECEIPT", "failed CODE MESSAGE", "abort MESSAGE", "pending ...").
 */
public class PaymentPlay implements TransactionCallback {
    public final List<String> results = new CopyOnWriteArrayList<String>();

    @Override
    public void onSuccess(String receipt) {
        results.add("success " + receipt);
    }

    @Override
    public void onFailed(GspErrorCode code, String message) {
        results.add("failed " + code + " " + message);
    }

    @Override
    public void onAbort(String message) {
        results.add("abort " + message);
    }

    @Override
    public void onPending(String message) {
        results.add("pending " + message);
    }

    /** Creates the payment screen that from started last. */
    public static PmtActivity open(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PmtActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PmtActivity.class, started).setup().get();
    }

    public static WebView web(PmtActivity pmt) {
        return (WebView) pmt.findViewById(R.id.gsp_pmt_web);
    }

    /**
     * Fetches the screen's page, takes its link (pay or cancel) as the page would and hands the
     * redirect to the screen; answers the order id.
     */
    public static String follow(PmtActivity pmt, String link) throws Exception {
        String page = shadowOf(web(pmt)).getLastLoadedUrl();
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        String html = new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        HttpURLConnection go = (HttpURLConnection) new URL(new URL(page), m.group(1)).openConnection();
        go.setInstanceFollowRedirects(false);
        assertEquals(302, go.getResponseCode());
        String result = go.getHeaderField("Location");
        assertTrue(shadowOf(web(pmt)).getWebViewClient().shouldOverrideUrlLoading(web(pmt), result));
        return Uri.parse(result).getQueryParameter("order_id");
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        assertTrue(Host.runUntil(done, 60000));
    }
}
