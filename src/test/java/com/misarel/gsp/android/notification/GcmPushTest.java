/*
 * Runs the GSP notification module under Robolectric against the local StubServer with
 * service_type set to GCM. The first test follows a token through its whole life in order: initGSP
 * gets a GCM registration id, and setting the game user id sends it to the server despite one
 * refused request. Unregistering then removes the token, and a RECEIVE broadcast becomes one tray
 * notification. The second test checks that init refuses a config without is_open, then puts the
 * key back.
 */
package com.misarel.gsp.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.happyfish.GspController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import stubhost.Host;
import stubserver.GspRoutes;
import stubserver.StubServer;

/**
 * The notification module with service_type GCM: the token registered on the GSP stand-in for
 * the user (retried after a refused attempt), unregistered again, and a GCM message in the tray;
 * and the config rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void gcmTokenIsRegisteredForTheUserAndUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The override goes into the config map before initGSP, so the module starts in GCM mode.
        GspConfigManager.getInstance().getNotificationConfig(app).put("service_type", "GCM");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GspController.getInstance().initGSP(activity);
        // Each pass runs the services started since the last pass, because registration happens in
        // a service that Robolectric does not run by itself. The wait gives up after 20 seconds.
        assertTrue(Host.runUntil(() -> {
            Host.runStartedServices(app);
            return !GCMRegistrar.getRegistrationId(app).isEmpty();
        }, 20000));
        String regId = GCMRegistrar.getRegistrationId(app);

        // the first token request finds the server down; ServerUtilities retries after its backoff
        GspRoutes.outage(1);
        GspEnvironment.getInstance().setGameUserId("u7");
        assertTrue(Host.runUntil(() -> GCMRegistrar.isRegisteredOnServer(app), 20000));
        // An outageLeft of 0 shows the one refused request was used up, so the registration that
        // succeeded was a retry.
        assertEquals(0, GspRoutes.outageLeft());
        // The server holds exactly the one token that GCMRegistrar reported, under this app id and
        // user u7.
        assertEquals(Collections.singleton(regId), GspRoutes.tokens(GspPush.APP_ID, "u7"));

        GCMRegistrar.unregister(app);
        assertTrue(Host.runUntil(() -> {
            Host.runStartedServices(app);
            return !GCMRegistrar.isRegisteredOnServer(app);
        }, 20000));
        assertTrue(GspRoutes.tokens(GspPush.APP_ID, "u7").isEmpty());

        // The intent targets the app's own package and carries it as its category, with the text
        // in the message extra and the id in id.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("message", "Pearls doubled today").putExtra("id", "g1"));
        assertTrue(Host.runUntil(() -> {
            Host.runStartedServices(app);
            return GspPush.tray(app).size() == 1;
        }, 20000));
        assertEquals("Pearls doubled today", GspPush.tray(app).get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void configWithoutIsOpenThrows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> config = GspConfigManager.getInstance().getNotificationConfig(app);
        Object isOpen = config.remove("is_open");
        try {
            GspException e = assertThrows(GspException.class, () -> GspNotificationAgent.getInstance().init(app));
            assertEquals(" Notification module init interrupt, the is_open is null ", e.getMessage());
        } finally {
            // Putting is_open back in finally keeps the config map whole for later code, even when
            // an assertion above fails.
            config.put("is_open", isOpen);
        }
    }
}
