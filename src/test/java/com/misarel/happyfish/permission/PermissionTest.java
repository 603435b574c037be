/*
 * Checks HeExPermissionMgr's answers for the install-packages permission and AccountPrivacyMgr's
 * record of denied permissions. The install test runs three rounds against one callback that
 * collects result codes: granted at once; not granted, then granted on return from settings; and
 * not granted, still denied on return. The answer comes either during checkPermissionAndRequest or
 * only when the settings screen returns a result.
 */
package com.misarel.happyfish.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.misarel.android.CommonCallback;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String INSTALL = Manifest.permission.REQUEST_INSTALL_PACKAGES;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void installPermissionAnswersAtOnceOrWhenTheUserReturns() throws Exception {
        // A full game start. The test waits until mActivity is this activity, because the
        // permission requests go through the registered game screen.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(Host.runUntil(() -> ApplicationActivity.mActivity == activity, 60000));
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ShadowActivity screen = shadowOf(activity);
        final List<Integer> answers = new ArrayList<Integer>();
        // Only the code is collected. The asserts show 1 for granted and 2 for not granted.
        CommonCallback cb = (code, message) -> answers.add(code);
        HeExPermissionMgr mgr = HeExPermissionMgr.getInstance();

        pm.setCanRequestPackageInstalls(true);
        mgr.checkPermissionAndRequest(INSTALL, cb);
        assertEquals(Arrays.asList(1), answers);
        // The granted case answers synchronously and opens no settings screen.
        assertNull(screen.getNextStartedActivityForResult());

        // not granted: the settings screen opens, the answer comes when the user returns
        pm.setCanRequestPackageInstalls(false);
        mgr.checkPermissionAndRequest(INSTALL, cb);
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        // No new answer arrives while the settings screen is open.
        assertEquals(Arrays.asList(1), answers);
        // Granting before the result returns gives answer 1 even though the result code is
        // cancelled. The permission state is read on return, not the result code.
        pm.setCanRequestPackageInstalls(true);
        screen.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(1, 1), answers);

        pm.setCanRequestPackageInstalls(false);
        mgr.checkPermissionAndRequest(INSTALL, cb);
        // Still not granted on return, so the answer is 2.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(1, 1, 2), answers);
    }

    @Test
    public void firstAndRepeatedDenialsAreToldApart() {
        AccountPrivacyMgr privacy = AccountPrivacyMgr.getInstance();
        // Camera has never been denied, so this is its first denial. After denyPermission it no
        // longer is, and another permission is unaffected.
        assertTrue(privacy.isFirstDenyPermission(Manifest.permission.CAMERA));
        privacy.denyPermission(Manifest.permission.CAMERA);
        assertFalse(privacy.isFirstDenyPermission(Manifest.permission.CAMERA));
        assertTrue(privacy.isFirstDenyPermission(Manifest.permission.RECORD_AUDIO));
    }
}
