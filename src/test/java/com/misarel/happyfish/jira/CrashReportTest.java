/*
 * Checks the crash reporting that the application's start sets up. BuglyManager calls show up in
 * the FirebaseCrashlytics instance's userId, customKeys, logs and exceptions fields. A silently
 * handled exception goes through ACRA to the stub crash log server, whose uploads CrashRoutes
 * records. The first test also restarts the launch bookkeeping to show that the saved uid and the
 * launch count carry over to the next start.
 */
package com.misarel.happyfish.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.misarel.happyfish.Debug.AppLifeTimeMgr;

import org.acra.ErrorReporter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import stubserver.CrashRoutes;
import stubserver.StubServer;

/**
 * The crash reports the application's start sets up: BuglyManager over the Crashlytics backend,
 * and Java crashes through ACRA to the crash log server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void buglyForwardsToCrashlyticsAndRestoresTheUidOnTheNextStart() throws Exception {
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        // The state after the first start: a launch count of "1", a version history of "1.0" and
        // no uid yet.
        assertEquals("1", fc.customKeys.get("appLaunchCount"));
        assertEquals("1.0", fc.customKeys.get("versionNameHistory"));
        assertEquals("", fc.customKeys.get("uidHistory"));

        BuglyManager.setUserId(4242);
        BuglyManager.putUserData("level", "12");
        BuglyManager.Logger.w("Shop", "no coins");
        Exception java = new IllegalStateException("tank full");
        BuglyManager.reportJavaException(java);
        BuglyManager.reportCustomError("bad order");
        // The Lua report calls into the native library, as the getLuaResVersStr line in calls.log
        // shows, so the library must be loaded first.
        System.loadLibrary("game");
        BuglyManager.reportLuaError("attempt to index nil\nstack traceback:\n\tshop.lua:42");

        assertEquals("4242", fc.userId);
        assertEquals("12", fc.customKeys.get("level"));
        assertTrue(fc.logs.contains("tag:Shop msg:no coins"));
        // Exceptions are stored in report order: Java at 0, custom at 1, Lua at 2.
        assertSame(java, fc.exceptions.get(0));
        assertEquals("bad order", fc.exceptions.get(1).getMessage());
        // The Lua message joins its sections with no separators: the first line after
        // "luatraceback:", the full error after "sluaerror:", then "stack_values:" and
        // "lua_res_vers:".
        assertEquals("luatraceback:attempt to index nil\nsluaerror:attempt to index nil\nstack traceback:\n\tshop.lua:42"
                + "stack_values:[1] dynamic/activity_7/src/shop.lua:42 price=nillua_res_vers:base:12,act7:3",
                fc.exceptions.get(2).getMessage());
        // the activity id found in the stack picks the resource versions
        assertTrue(new String(Files.readAllBytes(Paths.get("target/native/calls.log")), StandardCharsets.UTF_8)
                .contains("BuglyManager.getLuaResVersStr 7\n"));

        // the next start: the launch is counted, the saved uid goes back to the backend
        fc.userId = null;
        // onAppLaunch counts the launch. initBugly then reads back the saved uid 4242 into userId
        // and uidHistory, and the count goes from 1 to 2.
        AppLifeTimeMgr.getInstance().onAppLaunch();
        BuglyManager.initBugly(MainApplicationWrapper.context);
        assertEquals("4242", fc.userId);
        assertEquals("4242", fc.customKeys.get("uidHistory"));
        assertEquals("2", fc.customKeys.get("appLaunchCount"));
    }

    @Test
    public void javaCrashThroughAcraReachesTheCrashLogServer() throws Exception {
        // The upload's file name uses the clock in seconds: 1700000000000 ms / 1000 gives
        // "java.crash.1700000000.dmp".
        SystemClock.setCurrentTimeMillis(1700000000000L);
        // join waits up to 30 s for ACRA's report thread to finish the upload.
        ErrorReporter.getInstance().handleSilentException(new RuntimeException("fish escaped")).join(30000);

        List<Map<String, String>> uploads = CrashRoutes.uploads();
        assertEquals(1, uploads.size());
        Map<String, String> q = uploads.get(0);
        assertEquals("java.crash.1700000000.dmp", q.get("file"));
        assertEquals("AndroidFish", q.get("project"));
        assertEquals("1.0", q.get("version"));
        String trace = new String(Files.readAllBytes(new File(CrashRoutes.dir, q.get("file")).toPath()), StandardCharsets.UTF_8);
        assertTrue(trace, trace.startsWith("java.lang.RuntimeException: fish escaped"));
        // The trace names this test method because the exception was created here.
        assertTrue(trace, trace.contains("javaCrashThroughAcraReachesTheCrashLogServer"));
    }
}
