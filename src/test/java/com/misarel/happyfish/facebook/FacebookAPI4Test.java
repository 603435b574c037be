/*
 * Tests FacebookAPI4's JNI entry points on a MainActivity switched to ApplicationActivity, against
 * the Facebook SDK's local account. A user is imitated by clicking button1 or button2, either on a
 * FacebookActivity built from the intent the host started for a result, or on the latest
 * WebDialog. Results are read from NativeLog lines such as "FacebookAPI4.AfterLogout true" and
 * from exact messages under the "happyfish" log tag. The before-method gives every test a fresh
 * host, an initialised FacebookAPI4 and a signed-out state. The CountryGeocoder shadow lets the
 * locale test choose what the geocoder answers.
 */
package com.misarel.happyfish.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.NativeLog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubhost.Host;
import stubserver.StubServer;

/**
 * FacebookAPI4's jobs on the game screen, with the Facebook stand-in's local account
 * (stubs/resources/facebook/account.properties: 100001, "Fish Tester").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookAPI4Test.CountryGeocoder.class)
public class FacebookAPI4Test {
    /**
     * Built fresh for each test in gameScreen and passed to FacebookAPI4.init.
     */
    private MainActivity host;
    /**
     * Replaced after each match in waitForCall.
     */
    private NativeLog calls;

    /** The device's geocoder: answers the addresses the test sets. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * A static list shared by every Geocoder call in the process; it stays empty until a test
         * sets it.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored, so any location query gets the same list.
            return addresses;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * The host showing the game screen as the start path leaves it (the app's statics allow one
     * start path a process), Facebook started as AppActivity.onCreate does; signed out.
     */
    @Before
    public void gameScreen() throws Exception {
        // Loads the game's native library before FacebookAPI4 calls that report back to it.
        System.loadLibrary("game");
        host = Robolectric.buildActivity(MainActivity.class).get();
        host.SwitchToView(ApplicationActivity.class);
        FacebookAPI4.getInstance().init(host);
        // Signing out here means a login left by an earlier test in the SDK's singleton never
        // carries over.
        LoginManager.getInstance().logOut();
        calls = new NativeLog();
    }

    /** Waits for the game's next native call that matches regex. */
    private void waitForCall(String regex) throws Exception {
        // Polls for up to 10 s. String.matches must fit the whole line, so
        // "FacebookAPI4.onLoginCancel" would not match that name followed by arguments.
        assertTrue(regex, Host.runUntil(() -> calls.lines("").stream().anyMatch(l -> l.matches(regex)), 10000));
        // A new NativeLog after each match stops the next wait from matching the same line again.
        // This matters where a test waits twice for CloseWatingLayer.
        calls = new NativeLog();
    }

    /** The user answers the Facebook screen (button1 Continue, button2 Cancel); AppActivity hands its result on. */
    private void answerFacebook(int button) {
        // Picks up the Facebook screen that the last FacebookAPI4 call started for a result from
        // the host.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        screen.findViewById(button).performClick();
        // The request code comes from the started intent, and the result code and data from the
        // finished screen, as the game screen would pass them on.
        FacebookAPI4.getInstance().onActivityResult(started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Signs in with Continue and waits for the success callback, for tests that need an account.
     */
    private void login() throws Exception {
        FacebookAPI4.jniLogin();
        answerFacebook(android.R.id.button1);
        waitForCall("FacebookAPI4.AfterLoginSuccess .*");
    }

    private Dialog dialog() throws Exception {
        // Polls for up to 5 s until the latest dialog is a showing WebDialog.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    private boolean logged(String msg) {
        // Needs an exact message match under the "happyfish" tag; the log is only cleared where a
        // test calls ShadowLog.clear.
        return ShadowLog.getLogsForTag("happyfish").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void loginAnswersForTheAccount() throws Exception {
        FacebookAPI4.jniLogin();
        answerFacebook(android.R.id.button1);
        // The callback carries the token and then the uid, both built from the account's id
        // 100001.
        waitForCall("FacebookAPI4.AfterLoginSuccess EAAlocal100001 100001");
        assertTrue(FacebookAPI4.jniIsloggedin());
        assertEquals("Fish Tester", FacebookAPI4.jniGetFacebookUserName());
        assertEquals("https://example.com/fb/100001/picture.png", FacebookAPI4.jniGetFacebookUrl());
        assertEquals("100001", FacebookAPI4.jniGetFacebookUID());
        assertEquals("EAAlocal100001", FacebookAPI4.jnigetfacebooktoken());
    }

    @Test
    public void cancelledLoginIsReported() throws Exception {
        FacebookAPI4.jniLogin();
        answerFacebook(android.R.id.button2);
        waitForCall("FacebookAPI4.onLoginCancel");
        assertFalse(FacebookAPI4.jniIsloggedin());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        login();
        FacebookAPI4.jniLogout();
        waitForCall("FacebookAPI4.AfterLogout true");
        assertFalse(FacebookAPI4.jniIsloggedin());
        // After logout every getter returns "", not null.
        assertEquals("", FacebookAPI4.jniGetFacebookUserName());
        assertEquals("", FacebookAPI4.jniGetFacebookUrl());
        assertEquals("", FacebookAPI4.jniGetFacebookUID());
        assertEquals("", FacebookAPI4.jnigetfacebooktoken());
    }

    @Test
    public void inviteReportsTheRequestOrACancel() throws Exception {
        login();
        FacebookAPI4.jniInviteFriend(new String[]{"200", "300"}, 7, "");
        Dialog invite = dialog();
        // no message: the app's own invite text
        assertEquals("apprequests: Come and play Happy Fish with me!",
                ((TextView) invite.findViewById(android.R.id.message)).getText().toString());
        invite.findViewById(android.R.id.button1).performClick();
        // The callback fields are status 0, null, a request id of the uid with an underscore and
        // digits, the recipients joined by commas, and request code 7.
        waitForCall("FacebookAPI4.nativeInviteCallback 0 null 100001_\\d+ 200,300 7");

        FacebookAPI4.jniInviteFriend(new String[]{"200"}, 8, "Join me");
        dialog().cancel();
        // A cancelled dialog reports status 2, with null in place of the request id and
        // recipients.
        waitForCall("FacebookAPI4.nativeInviteCallback 2 null null null 8");

        LoginManager.getInstance().logOut();
        FacebookAPI4.jniInviteFriend(new String[]{"200"}, 9, "Join me");
        // Signed out, no dialog opens. Status 1 comes with an empty second field (hence two
        // spaces), and the request code 9 is still returned.
        waitForCall("FacebookAPI4.nativeInviteCallback 1  null null 9");
    }

    @Test
    public void shareFeedClosesTheWaitingLayerOnPostOrCancel() throws Exception {
        login();
        FacebookAPI4.jniSendShareFeed2("Level 5", "I did it", "https://example.com", "https://example.com/p.png");
        // Continue posts the feed and Cancel abandons it; both end in CloseWatingLayer, and the
        // logged message tells them apart.
        dialog().findViewById(android.R.id.button1).performClick();
        waitForCall("FacebookAPI4.CloseWatingLayer");
        assertTrue(logged("sendShareFeed onSuccess"));

        FacebookAPI4.jniSendShareFeed2("Level 5", "I did it", "https://example.com", "https://example.com/p.png");
        dialog().findViewById(android.R.id.button2).performClick();
        waitForCall("FacebookAPI4.CloseWatingLayer");
        assertTrue(logged("sendShareFeed onCancel"));
    }

    @Test
    public void photoShareReportsPostOrCancel() throws Exception {
        // Writes an 8x8 PNG into the cache folder as the picture to share.
        File picture = new File(host.getCacheDir(), "fish.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        FacebookAPI4.jniSendShareFeedWithPic("my fish", picture.getPath());
        // Photo sharing goes through the Facebook screen, not a web dialog, and reports the result
        // as true or false.
        answerFacebook(android.R.id.button1);
        waitForCall("FacebookAPI4.nativeUploadPictureRes true");

        FacebookAPI4.jniSendShareFeedWithPic("my fish", picture.getPath());
        answerFacebook(android.R.id.button2);
        waitForCall("FacebookAPI4.nativeUploadPictureRes false");
    }

    @Test
    public void publishAsksForThePermissionThenPosts() throws Exception {
        login();
        // declined: the post ends with an error, and the next post asks again
        FacebookAPI4.jniPublishStory2("Level 4", "I did it", "https://example.com", "https://example.com/p.png");
        // Cancel on the permission screen declines the publish permission.
        answerFacebook(android.R.id.button2);
        waitForCall("FacebookAPI4.CloseWatingLayer");
        assertTrue(logged("publishStory2 onError"));
        FacebookAPI4.jniPublishStory2("Level 5", "I did it", "https://example.com", "https://example.com/p.png");
        answerFacebook(android.R.id.button1);
        waitForCall("FacebookAPI4.CloseWatingLayer");
        assertTrue(logged("publishStory2 onSuccess"));

        // granted now: posts straight away
        ShadowLog.clear();
        FacebookAPI4.jniPublishStory2("Level 6", "Again", "https://example.com", "https://example.com/p.png");
        waitForCall("FacebookAPI4.CloseWatingLayer");
        assertTrue(logged("publishStory2 onSuccess"));
        // No screen was started for a result, so no permission was asked for once it had been
        // granted.
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        // signed out: no token, the post still ends
        LoginManager.getInstance().logOut();
        FacebookAPI4.jniPublishStory2("Level 7", "Again", "https://example.com", "https://example.com/p.png");
        waitForCall("FacebookAPI4.CloseWatingLayer");
    }

    @Test
    public void deviceLocaleComesFromTheLastLocation() throws Exception {
        // Grants coarse location so the last known location can be read.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = host.getSystemService(LocationManager.class);
        Location ottawa = new Location(LocationManager.NETWORK_PROVIDER);
        ottawa.setLatitude(45.42);
        ottawa.setLongitude(-75.69);
        // Every provider gets the same location, so whichever provider the code asks answers with
        // it.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, ottawa);
        }
        Address address = new Address(Locale.CANADA);
        address.setCountryCode("CA");
        // The geocoder shadow answers with one Canadian address whose country code is CA.
        CountryGeocoder.addresses = Collections.singletonList(address);
        FacebookAPI4.jniGetDeviceLocale();
        waitForCall("FacebookAPI4.nativeRecordDeviceLocale CA");

        // an address without a country: the code sends ""
        FacebookAPI4.localeQueryPending = true;
        CountryGeocoder.addresses = Collections.singletonList(new Address(Locale.CANADA));
        FacebookAPI4.jniGetDeviceLocale();
        waitForCall("FacebookAPI4.nativeRecordDeviceLocale ");
    }
}
