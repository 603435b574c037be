/*
 * Drives one copy of the self-update helper through reflection, chosen by package name, and checks
 * what Robolectric records: toasts, notifications, started activities, and the stub server's APK
 * requests. update() resets the URL list, queues the URLs, sets the version and starts, then waits
 * for the main looper to go idle. downloadsAndInstalls() chains a failing URL, a held download
 * with a repeated start, and a non-APK link. nextStarted() keeps the last non-null started intent
 * in started, so assertions can read it after the queue is drained. The constructor takes the
 * application from a launched StartRun's activity.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import stubhost.Host;
import stubserver.ApkRoutes;

/**
 * The game's self-update calls on one copy of ApkUpdateHelper (called by name, as the game does),
 * with the game screen up.
 */
class ApkUpdateRun {
    /**
     * The download the stub server serves; its bytes are compared with
     * stubs/server/data/apk/happyfish.apk on disk.
     */
    static final String APK = "http://127.0.0.1:18090/apk/happyfish.apk";
    /**
     * The authority the installer intent's content URI must carry; it is also used to register the
     * FileProvider that the test queries.
     */
    static final String PROVIDER = "com.misarel.happyfishml.provider";

    private final StartRun run;
    /**
     * Loaded from pkg + ".ApkUpdateHelper". Every call goes through getMethod(...).invoke(null,
     * ...), so the called methods must be public and static.
     */
    private final Class<?> helper;
    private final Application app;
    private final ShadowNotificationManager notes;
    private Intent started;

    ApkUpdateRun(StartRun run, String pkg) throws Exception {
        this.run = run;
        this.helper = Class.forName(pkg + ".ApkUpdateHelper");
        this.app = run.activity.getApplication();
        this.notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Makes the shadow package manager answer true to canRequestPackageInstalls for the whole
        // walk.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** clearUrlList, addUrl for each, setVersionName, startUpdate; then the main looper runs. */
    void update(String... urls) throws Exception {
        helper.getMethod("clearUrlList").invoke(null);
        for (String url : urls) {
            helper.getMethod("addUrl", String.class).invoke(null, url);
        }
        helper.getMethod("setVersionName", String.class).invoke(null, "2.0");
        helper.getMethod("startUpdate").invoke(null);
        // Polls until the main looper is idle, so the toasts and intents that startUpdate posts
        // exist before the caller asserts on them.
        run.waitFor("update walk", () -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    /**
     * Returns null once the shadow queue is empty. Only non-null results overwrite started, so
     * draining the queue keeps the last installer or page intent.
     */
    private Intent nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i != null) started = i;
        return i;
    }

    private View view(ShadowNotificationManager notes) {
        // Applies the first notification's RemoteViews into a throwaway FrameLayout, so its title,
        // percent and progress can be read as ordinary views.
        return notes.getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    private static int percent(View view) {
        // parseInt throws if the percent text is not a plain number.
        return Integer.parseInt(((TextView) view.findViewById(R.id.notificationPercent)).getText().toString());
    }

    /** A failed download, then one that shows its progress, ignores a second start, and installs. */
    void downloadsAndInstalls() throws Exception {
        // Drains the intents started by the launch, so later checks see only those the update
        // starts.
        while (nextStarted() != null) { }
        // Toast and request counts are taken as baselines, because earlier work in the same
        // process may already have added to them.
        int toasts = ShadowToast.shownToastCount();
        int asked = ApkRoutes.requests().size();
        // The download service lives in the helper's own package; its static mCurrentDownloadUrl
        // going back to null marks a download as finished.
        Class<?> service = Class.forName(helper.getPackage().getName() + ".ApkDownloadService");

        // The server has no file at this URL. The expected trace is one toast at once, then
        // exactly one request (asked + 1), after which the service clears mCurrentDownloadUrl.
        update("http://127.0.0.1:18090/apk/missing.apk");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.android_updates_download), ShadowToast.getTextOfLatestToast());
        // Host.runStartedServices is handed the application so the service the helper asked to
        // start actually runs the download.
        Host.runStartedServices(app);
        run.waitFor("failed download", () -> ApkRoutes.requests().size() == asked + 1
                && service.getField("mCurrentDownloadUrl").get(null) == null);
        Thread.sleep(300);

        // ApkRoutes.hold stalls the APK route, and the checks expect a percent above 0 and below
        // 100 while it is held. The finally block clears the hold and counts down, so the transfer
        // completes even if an assertion fails.
        CountDownLatch hold = new CountDownLatch(1);
        ApkRoutes.hold = hold;
        try {
            update(APK);
            Host.runStartedServices(app);
            run.waitFor("progress notification", () -> notes.size() == 1 && percent(view(notes)) > 0);
            Notification n = notes.getAllNotifications().get(0);
            View view = view(notes);
            assertEquals(app.getString(R.string.android_updates_download),
                    ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString());
            assertTrue("percent " + percent(view), percent(view) < 100);
            assertEquals(percent(view), ((ProgressBar) view.findViewById(R.id.notificationProgress)).getProgress());
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            // All three flags must be set on the tapped notification's intent, which targets
            // MainActivity; any other flags are allowed.
            int back = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            assertEquals(back, shadowOf(n.contentIntent).getSavedIntent().getFlags() & back);
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

            // a second start while this one runs is ignored
            update(APK);
            // Toast trace: +1 for the failed walk, +1 for the first APK start, +1 for this
            // repeated start, making toasts + 3. The repeated start still toasts but adds no
            // request, as asked + 2 below shows.
            assertEquals(toasts + 3, ShadowToast.shownToastCount());
            Host.runStartedServices(app);
        } finally {
            ApkRoutes.hold = null;
            hold.countDown();
        }
        // After the release, the installer activity starts and the notification is removed. asked
        // + 2 counts only the failed download and the one real download.
        run.waitFor("installer", () -> nextStarted() != null);
        run.waitFor("notification gone", () -> notes.size() == 0);
        assertEquals(asked + 2, ApkRoutes.requests().size());
        // No further activity was started, so the repeated start did not open a second installer.
        assertNull(nextStarted());

        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = started.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(PROVIDER, uri.getAuthority());
        // FileProvider is registered under PROVIDER by hand so that the content resolver can
        // answer for the installer's URI.
        ProviderInfo info = new ProviderInfo();
        info.authority = PROVIDER;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        // the installer finds the downloaded file through the provider
        byte[] served = Files.readAllBytes(new File("stubs/server/data/apk/happyfish.apk").toPath());
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        // The download is saved as the package name plus .apk in the external files dir; the
        // provider reports it under that name with the served size.
        assertEquals(app.getPackageName() + ".apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(served.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        c.close();
        assertArrayEquals(served, Files.readAllBytes(new File(app.getExternalFilesDir(null), app.getPackageName() + ".apk").toPath()));

        // not an APK: the page opens
        update("https://store.example/apps/happyfish");
        run.waitFor("page", () -> nextStarted() != null);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://store.example/apps/happyfish", started.getDataString());
    }
}
