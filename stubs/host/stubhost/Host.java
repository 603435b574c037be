/*
 * Stand-in for the device's side of a run under Robolectric: it keeps the main looper turning
 * while the app's worker threads and servers answer, and saves what a screen shows as a PNG.
 */
package stubhost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class Host {

    /**
     * Runs the main looper's tasks one at a time until done answers true, asking it before each;
     * false when timeoutMillis passed first. While the looper is idle the looper clock goes on
     * with the real one, so delayed tasks (of the main and the game thread) come due.
     */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            if (done.call()) {
                return true;
            }
            if (main.isIdle()) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                main.runOneTask();
            }
        }
        return false;
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    private static int startId = 0;

    /**
     * Runs the services the app started since the last call, as the device would: a service is
     * created on its first start and gets each start command; one created for an earlier
     * application is dropped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> c = services.get(name);
            if (c == null || c.get().getApplication() != app) {
                c = Robolectric.buildService((Class) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Draws the activity's content into a PNG file, laid out to the display's size.
     */
    public static File snapshot(Activity activity, File file) throws Exception {
        View root = activity.findViewById(android.R.id.content);
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.BLACK);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
