/*
 * The start command's host, standing in for what Android does on a device: it starts the server
 * stand-in, lets Robolectric create the application from the manifest, launches MainActivity as
 * the launcher would, and keeps the app running until the game screen shows. It prints each
 * screen switch and saves a PNG of each screen shown under target/screens.
 */
package stubhost;

import android.content.Intent;
import android.util.Log;

import com.misarel.happyfish.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long TIMEOUT_MS = 120000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int shown = 0;

    /** Prints the screens switched to since the last call and saves a PNG of the newest; true when it is the game. */
    private boolean newScreens(MainActivity activity) throws Exception {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("MainActivity");
        boolean game = false;
        int count = 0;
        for (ShadowLog.LogItem item : items) {
            if (item.msg.startsWith("SwitchToView:") && ++count > shown) {
                String name = item.msg.substring(item.msg.lastIndexOf('.') + 1);
                shown = count;
                System.out.println("screen: " + name);
                File png = Host.snapshot(activity, new File("target/screens/" + count + "-" + name + ".png"));
                System.out.println("screen saved: " + png.getPath());
                game = name.equals("ApplicationActivity");
            }
        }
        return game;
    }

    /** The servers are up before the application starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        final MainActivity activity = controller.get();
        newScreens(activity);
        controller.start().postCreate(null).resume().visible();
        boolean reached = Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return newScreens(activity);
            }
        }, TIMEOUT_MS);
        Log.i("AppStart", reached ? "the game screen shows" : "the game screen did not show");
        if (!reached) {
            throw new AssertionError("the game screen did not show within " + TIMEOUT_MS / 1000 + " s");
        }
        System.out.println("the game screen shows");
    }
}
