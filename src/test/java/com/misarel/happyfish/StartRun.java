package com.misarel.happyfish;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubhost.Host;
import stubserver.StubServer;

/**
 * A launch of the app as the start command does it, for the tests of the start path. The server
 * stand-in must be up before the application starts: a test class starts it in @BeforeClass.
 */
class StartRun {
    final StubServer server;
    MainActivity activity;

    StartRun() throws Exception {
        server = StubServer.start();
    }

    ActivityController<MainActivity> controller;

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Creates MainActivity only, so that its screens can be watched one by one (waitFor) before
     * show() brings it to the front: a launch's own looper turns may run the whole start path.
     */
    MainActivity create(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        activity = controller.get();
        return activity;
    }

    void show() {
        controller.start().postCreate(null).resume().visible();
    }

    void waitFor(String what, Callable<Boolean> done) throws Exception {
        assertTrue(what, Host.runUntil(done, 120000));
    }

    void waitForGame() throws Exception {
        waitFor("game screen", () -> ApplicationActivity.mActivity != null);
    }

    /** The load steps the DC stand-in holds, in the order they came. */
    List<Integer> loadSteps() throws Exception {
        List<Integer> steps = new ArrayList<Integer>();
        for (String line : server.dcEvents()) {
            JSONObject o = new JSONObject(line);
            if ("loadStep".equals(o.getString("type"))) steps.add(o.getInt("step"));
        }
        return steps;
    }
}
