package com.misarel.happyfish.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.inmobi.sdk.InMobiSdk;
import com.misarel.happyfish.AppActivityManager;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.gdpr.GDPRCheckHelper;
import com.misarel.happyfish.gdpr.GDPRCheckHelperTest;
import com.misarel.happyfish.permission.AccountPrivacyMgr;
import com.misarel.happyfish.web.HeWebDialog;
import com.vungle.warren.Vungle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The user agreement on the game screen: consent (the ad networks get it only then), the SDK
 * set-up after it, and the agreement coming back on the game screen's resume while it is pending.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementDialogHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static long initRuns() {
        return ShadowLog.getLogsForTag("AgreementDialogHelper").stream()
                .filter(l -> l.msg.equals("initAfterAgreePolicy")).count();
    }

    private static HeWebDialog resume() {
        AppActivityManager.getInstance().onResume(ApplicationActivity.mActivity);
        ShadowLooper.idleMainLooper();
        return (HeWebDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingRecordsConsentOnceAndAPendingAgreementComesBack() throws Exception {
        HeWebDialog first = GDPRCheckHelperTest.openOnGameScreen();
        AccountPrivacyMgr privacy = AccountPrivacyMgr.getInstance();
        AccountPrivacyMgr.setPolicyInfo("agreement", "policy", "child", "third", "terms", 2);

        // closed without agreeing: it comes back on resume, on the same page
        GDPRCheckHelperTest.send(first, "onCloseWebView", "");
        HeWebDialog again = resume();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals(first.m_StartURL, again.m_StartURL);
        assertEquals(0, initRuns());
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.consent);
        assertEquals("0", InMobiSdk.consent.getString("gdpr"));

        GDPRCheckHelperTest.send(again, "onFinishAgrmeentAll", "1");
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.consent);
        assertEquals("1", InMobiSdk.consent.getString("gdpr"));
        assertTrue(privacy.isAgreePolicy());
        assertFalse(privacy.isPolicyUpgrade());
        assertEquals(1, initRuns());

        GDPRCheckHelperTest.send(again, "onCloseWebView", "");
        assertEquals(again, resume());
        assertFalse(GDPRCheckHelper.isDialogShowing());
        assertEquals(1, initRuns());

        // the version agreed to (2) is kept: a newer policy is an upgrade, which is pending again
        AccountPrivacyMgr.setPolicyInfo("agreement", "policy", "child", "third", "terms v3", 3);
        assertTrue(privacy.isPolicyUpgrade());
        assertTrue(resume().isShowing());
        assertEquals(1, initRuns());
    }
}
