/*
 * Opens the FAQ portal from a launched game screen by filling the JniUtils value slots and calling
 * FaqSdkController.showFaqSdk, then builds EntryActivity from the intent the game screen started.
 * The PostingWebView shadow records each postUrl as "url body" in a static list, so tab pages are
 * checked through the newest post. Each open covers one setting of the isFacebook and
 * isCloseCommunity slots, checking tab count, posted page, placeholder colours, back and close.
 * The last part sets a bind link through initScheme, which opening consumes, then leaves the page
 * unfinished to time the slow-network toast.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.misarel.happyfish.faq.FaqSdkController;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.webview.EntryActivity;
import com.sdk.sdk_fc_he.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

/**
 * The fans club / FAQ portal as the game opens it (FaqSdkController.showFaqSdk with the user's
 * slots) from the game screen: its tabs, pages, art, back and close, the bind link, the slow-network
 * toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaqPortalTest.PostingWebView.class)
public class FaqPortalTest {

    /** Robolectric's WebView, which also keeps what is posted; the posted page enters the history. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The list is static, so it gathers posts from every WebView in the test. Checks read only
         * the newest entry or compare sizes.
         */
        static final List<String> posts = new ArrayList<String>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posts.add(url + " " + new String(postData));
            // Posting also pushes the URL onto the shadow history, so back navigation treats a
            // posted page like a loaded one.
            pushEntryToHistory(url);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private MainActivity game;

    private EntryActivity open(String uid, String lang, int isFacebook, int isCloseCommunity) {
        // The order matters: slots 0 to 2 must reappear in the post as uid, name=Nemo and
        // level=21, slot 3 picks the language, and slots 4 and 5 choose the tabs.
        String[] slots = {uid, "Nemo", "21", lang, "" + isFacebook, "" + isCloseCommunity, "", "", ""};
        for (int i = 0; i < slots.length; i++) {
            JniUtils.setValue(i, slots[i]);
        }
        FaqSdkController.showFaqSdk();
        // If the game screen started nothing, intent is null and getComponent throws.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the first tab's page has already been posted
        // when open returns.
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    private static String lastPost() {
        return PostingWebView.posts.get(PostingWebView.posts.size() - 1);
    }

    private static WebView page(EntryActivity portal) {
        return find(portal.findViewById(R.id.webViewContainer));
    }

    /**
     * Depth-first search that returns the first WebView in layout order, or null when none is
     * found.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The colour of the placeholder art a drawable shows now. */
    private static int art(Drawable d) {
        // Reads pixel (1, 1) of the drawable's current state, so a state drawable is judged by
        // what it shows now. The cast fails unless that state is a bitmap.
        return ((BitmapDrawable) d.getCurrent()).getBitmap().getPixel(1, 1);
    }

    private static int tabArt(TabLayout tabs, int i) {
        return art(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_imageview)).getDrawable());
    }

    /** The name the tab shows on its art. */
    private static String tabName(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(android.R.id.text1)).getText().toString();
    }

    private static void finishPage(EntryActivity portal) {
        WebView page = page(portal);
        ((ShadowWebView) Shadow.extract(page)).getWebViewClient().onPageFinished(page, "");
    }

    @Test
    public void portalFromTheGame() throws Exception {
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        game = run.activity;

        // a Facebook user: facebook + faq, the fans club of the Facebook app
        EntryActivity portal = open("1001", "en", 1, 0);
        TabLayout tabs = portal.findViewById(R.id.tabLayout);
        ImageView top = portal.findViewById(R.id.top_img);
        assertEquals(2, tabs.getTabCount());
        String post = lastPost();
        assertTrue(post, post.startsWith("https://fanpage.example app=FACEBOOK_FC_APP_ID&"));
        assertTrue(post, post.contains("&uid=1001&") && post.contains("&name=Nemo&") && post.contains("&level=21&"));
        // The post must carry a sign parameter and must not contain the text SECRET.
        assertTrue(post, post.contains("&sign=") && !post.contains("SECRET"));
        // With tab 0 selected: top 0xFF2D4373 and tabs 0xFF3B5998 and 0xFFF3C99B. Selecting tab 1
        // below swaps all three colours.
        assertEquals(0xFF2D4373, art(top.getDrawable()));
        assertEquals(0xFF3B5998, tabArt(tabs, 0));
        assertEquals(0xFFF3C99B, tabArt(tabs, 1));
        assertEquals("Fans Service", tabName(tabs, 0) + " " + tabName(tabs, 1));
        // The class-level NATIVE graphics mode is what lets getPixel and this snapshot see drawn
        // colours.
        assertTrue(Host.snapshot(portal, new File("target/screens/faq_portal.png")).length() > 0);

        tabs.getTabAt(1).select();
        assertTrue(lastPost(), lastPost().startsWith("http://tfc.fansclub.example/fans/faq.php app=FACEBOOK_FC_APP_ID&"));
        assertEquals(0xFFA65B00, art(top.getDrawable()));
        assertEquals(0xFF9DB0D8, tabArt(tabs, 0));
        assertEquals(0xFFB06000, tabArt(tabs, 1));
        finishPage(portal);
        assertEquals(View.GONE, portal.findViewById(R.id.loading_animation).getVisibility());

        // two links followed in the page: back (button, then key) walks them back, then closes
        ShadowWebView history = Shadow.extract(page(portal));
        history.pushEntryToHistory("http://tfc.fansclub.example/fans/faq.php?id=7");
        history.pushEntryToHistory("http://tfc.fansclub.example/fans/faq.php?id=8");
        portal.findViewById(R.id.btn_back).performClick();
        portal.onBackPressed();
        assertFalse(portal.isFinishing());
        portal.onBackPressed();
        assertTrue(portal.isFinishing());

        // not a Facebook user: community + faq of the fans club; close closes
        portal = open("1002", "en", 0, 0);
        tabs = portal.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertTrue(lastPost(), lastPost().startsWith("https://fansclub.example/fans/ff.php app=FC_APP_ID&"));
        assertEquals("Community", tabName(tabs, 0));
        finishPage(portal);
        portal.findViewById(R.id.btn_close).performClick();
        assertTrue(portal.isFinishing());

        // community closed, with a bind link from the scheme: faq only, the bind page once (a GET)
        FaqSdkController.initScheme(new Intent(Intent.ACTION_VIEW,
                Uri.parse("happyfish://fc.app?url=https%3A%2F%2Ffansclub.example%2Findex.php%2Fbind%2Fwx%3Fcode%3D7")));
        // The scheme stores the decoded bind URL, and opening the portal consumes it, so the check
        // turns from true to false.
        assertTrue(FaqSdkController.checkBindSdk());
        portal = open("1003", "zh-hans", 0, 1);
        assertFalse(FaqSdkController.checkBindSdk());
        tabs = portal.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        // The bind page goes through loadUrl, a GET, so it shows as the last loaded URL rather
        // than in posts. The decoded URL gains app= and further parameters.
        String bind = ((ShadowWebView) Shadow.extract(page(portal))).getLastLoadedUrl();
        assertTrue(bind, bind.startsWith("https://fansclub.example/index.php/bind/wx?code=7&app=FC_APP_ID&"));
        int posts = PostingWebView.posts.size();
        // Calling onTabChanged on the single tab posts its faq page exactly once more.
        portal.onTabChanged(0);
        assertEquals(posts + 1, PostingWebView.posts.size());
        assertTrue(lastPost(), lastPost().startsWith("https://fansclub.example/fans/faq.php app=FC_APP_ID&"));

        // the page never loads: the slow-network toast after 10 s, in the user's language
        long loaded = System.currentTimeMillis();
        // Waits up to 15 s for any toast. The elapsed time must be at least 9900 ms, which allows
        // 100 ms of clock slack under a 10 s timer.
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertTrue(System.currentTimeMillis() - loaded >= 9900);
        // The zh-hans language slot chooses this toast text.
        assertEquals("网络有点慢哦，请耐心等待~", ShadowToast.getTextOfLatestToast());
    }
}
