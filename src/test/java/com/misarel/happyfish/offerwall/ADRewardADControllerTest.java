/*
 * Brings the game screen up through the splash path before each test, calls ADRewardADController's
 * lifecycle methods by hand, and waits until the shared WindMillAd reports init results for three
 * networks. Each test loads placements and waits on the request's loaded or loadError fields. It
 * then checks showing, back-key handling, banner sizing, native rendering and failing loads. After
 * each test, the controller's pause, stop and destroy run in that order, mirroring the create,
 * start and resume calls in setup.
 */
package com.misarel.happyfish.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;
import com.misarel.happyfish.AppActivityManager;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

/**
 * The ads on the game screen: ADRewardADController reached through AppActivityManager, the mediation
 * stand-in's placements (stubs/resources/windmill/30001.properties) served by the InMobi adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ADRewardADControllerTest {
    /**
     * The error code expected when an adapter cannot load. placementIdThatIsNotANumberFailsTheLoad
     * compares against it.
     */
    private static final int LOAD = WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode();
    /**
     * Assigned in gameScreen before every test. The loads, shows and teardown all use it.
     */
    private MainActivity host;
    /**
     * The one instance returned by sharedAds. Setup and every test read it.
     */
    private final WindMillAd sdk = WindMillAd.sharedAds();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The splash starts the ads, then the game screen shows (the app's statics allow one start path a process). */
    @Before
    public void gameScreen() throws Exception {
        System.loadLibrary("game");
        // Built but not yet created. The splash hook and SwitchToView run on it before it is made
        // visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        host = controller.get();
        ADRewardADController ads = ADRewardADController.getInstance();
        AppActivityManager.getInstance().onCreateWhenSplashing(host);
        host.SwitchToView(ApplicationActivity.class);
        controller.visible();
        // Called in the order onCreate, onStart, onResume, which gameEnds reverses with onPause,
        // onStop, onDestroy.
        ads.onCreate(host);
        ads.onStart(host);
        ads.onResume(host);
        // Setup finishes once all three networks have any init result. networksStartWithTheirIds
        // then checks that each result is success.
        waitFor(() -> sdk.getInitResult("admob") != null && sdk.getInitResult("vungle") != null
                && sdk.getInitResult("inmobi") != null);
    }

    /** The game screen ends: its ads go. */
    @After
    public void gameEnds() {
        ADRewardADController.getInstance().onPause(host);
        ADRewardADController.getInstance().onStop(host);
        ADRewardADController.getInstance().onDestroy(host);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Waits up to ten seconds. A timeout fails the test through assertTrue.
        assertTrue(Host.runUntil(done, 10000));
    }

    private WindMillAdRequest loaded(String placement) throws Exception {
        WindMillAdRequest ad = sdk.loadAd(host, placement);
        // Either field ends the wait. The next assert puts the placement and the error into the
        // failure message.
        waitFor(() -> ad.loaded || ad.loadError != null);
        assertTrue(placement + " " + ad.loadError, ad.loaded);
        return ad;
    }

    @Test
    public void networksStartWithTheirIds() throws Exception {
        assertEquals("success", sdk.getInitResult("admob"));
        assertEquals("success", sdk.getInitResult("vungle"));
        assertEquals("success", sdk.getInitResult("inmobi"));
        assertEquals("hf-vungle-local", Vungle.appId);
        assertEquals("hf-inmobi-local", InMobiSdk.accountId);
    }

    @Test
    public void rewardedAdShowsRewardsAndClosesWhileBackIsConsumed() throws Exception {
        WindMillAdRequest ad = loaded("reward_main");
        // The bid price is filled in by the load, so it can be checked before showing.
        assertEquals("1.5", ad.bidPrice.price);
        // Before the ad shows, the back press is not consumed.
        assertFalse(AppActivityManager.getInstance().onBackPressed());

        ad.show(host);
        // The ad screen is a Dialog, and the latest dialog is the ad just shown.
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());
        assertTrue(ad.shown);
        // While the ad screen is open, the back press is consumed and returns true.
        assertTrue(AppActivityManager.getInstance().onBackPressed());

        // Closing through the close button both grants the reward and closes the ad. The back
        // press is released again afterwards.
        screen.findViewById(android.R.id.closeButton).performClick();
        assertFalse(screen.isShowing());
        assertTrue(ad.rewarded);
        assertTrue(ad.closed);
        assertFalse(AppActivityManager.getInstance().onBackPressed());
    }

    @Test
    public void interstitialShowsOnlyOnceLoaded() throws Exception {
        // Calling show right after loadAd, without waiting for loaded, fails with the play error
        // and leaves shown false.
        WindMillAdRequest early = sdk.loadAd(host, "interstitial_main");
        early.show(host);
        assertEquals(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), early.playError.code);
        assertFalse(early.shown);

        // A new request for the same placement, this time loaded before show.
        WindMillAdRequest ad = loaded("interstitial_main");
        ad.show(host);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ad.shown);
    }

    @Test
    public void bannerSizeFollowsBannerType() throws Exception {
        float density = host.getResources().getDisplayMetrics().density;
        // Expected sizes in dp for banner_main and banner_large, in that order.
        int[][] sizes = {{320, 50}, {300, 250}};
        String[] placements = {"banner_main", "banner_large"};
        for (int i = 0; i < 2; i++) {
            View banner = loaded(placements[i]).getBannerView();
            // Converts dp to pixels with rounding. At density 2.0, 320 dp gives (int) 640.5 = 640.
            // At density 1.5, 50 dp gives (int) 75.5 = 75.
            assertEquals((int) (sizes[i][0] * density + 0.5f), banner.getLayoutParams().width);
            assertEquals((int) (sizes[i][1] * density + 0.5f), banner.getLayoutParams().height);
            // The banner view wraps exactly one child.
            assertEquals(1, ((ViewGroup) banner).getChildCount());
        }
    }

    @Test
    public void nativeAdRendersAndReportsImpressionAndClick() throws Exception {
        WindMillAdRequest ad = loaded("native_main");
        assertEquals("1.5", ad.bidPrice.price);
        // Only the first native ad from the load is used.
        WMNativeAdData data = ad.nativeAds.get(0);
        List<String> told = new ArrayList<String>();
        data.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo info) {
                told.add("exposed " + info.placementId);
            }

            @Override
            public void onADClicked(AdInfo info) {
                told.add("clicked " + info.placementId);
            }
        });
        FrameLayout media = new FrameLayout(host);
        WMNativeAdContainer container = new WMNativeAdContainer(host);
        // connectAdToView calls createView and then renderAdView at once, so the title is in place
        // before the container is attached anywhere.
        data.connectAdToView(host, container, new WMNativeAdRender() {
            @Override
            public View createView(Context context, int adPatternType) {
                return new TextView(context);
            }

            @Override
            public void renderAdView(View view, WMNativeAdData adData) {
                ((TextView) view).setText(adData.getTitle());
                adData.bindMediaView(host, media);
            }
        });
        // The listener has heard nothing yet, because the container is not attached.
        assertEquals("InMobi ad 1700000000005", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(Collections.emptyList(), told);

        ((ViewGroup) host.findViewById(android.R.id.content)).addView(container);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(media);
        // Adding the container and the media view to the content view is what counts as the ad
        // being shown.
        assertTrue(ad.shown);
        // The media view's first child is the one bindMediaView put there. Clicking it marks the
        // request as clicked.
        media.getChildAt(0).performClick();
        assertTrue(ad.clicked);
        // Exposure is reported before the click, each with the placement id.
        assertEquals(Arrays.asList("exposed native_main", "clicked native_main"), told);
    }

    @Test
    public void placementIdThatIsNotANumberFailsTheLoad() throws Exception {
        for (String adapter : new String[]{"ImRewardVideoAdapter", "ImNativeAdAdapter"}) {
            // Placement id "17000x" is not a number. Each of the two adapters must fail the load
            // with LOAD.
            sdk.addPlacement("bad", "com.velrilio.inmobi." + adapter, 1,
                    Collections.singletonMap("placementId", "17000x"));
            WindMillAdRequest ad = sdk.loadAd(host, "bad");
            // There is no wait here, because the error is already set when loadAd returns in this
            // case.
            assertEquals(adapter, LOAD, ad.loadError.code);
            assertFalse(ad.loaded);
        }
    }
}
