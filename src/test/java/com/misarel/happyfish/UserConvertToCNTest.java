/*
 * Drives UserConvertToCNHelper on the started game activity against the stub server's APK routes
 * and reads the game's native callbacks through NativeLog. A missing URL must end in a false
 * callback and leave no download marked as running. A real download is then stalled through the
 * ApkRoutes.hold latch, so the partly written ".downloading" file can be seen before the final
 * file exists. After the latch is released, the finished APK must match the server's data file
 * byte for byte. The rest covers the version lookup through the shadow package manager, the
 * installer intent and deletion.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.misarel.happyfish.userConvertToCN.DownloadHelper;
import com.misarel.happyfish.userConvertToCN.UserConvertToCNHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import stubserver.ApkRoutes;
import stubserver.StubServer;

/**
 * The game fetches the CN build: download, the game's callback, the download folder, the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UserConvertToCNTest {
    private static final String CN = "com.misarel.happyfish";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void downloadsTheCnBuildListsItAndOpensTheInstaller() throws Exception {
        NativeLog calls = new NativeLog();
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        UserConvertToCNHelper.initWithActivity(run.activity);
        String dir = UserConvertToCNHelper.getDownloadPath();
        File apk = new File(dir, "cn.apk");
        // The download writes into this part file, and the end callback reports the part path for
        // both failure and success.
        File part = new File(dir, "cn.apk.downloading");

        // a failing URL: false, and the same download can be asked again
        String missing = "http://127.0.0.1:18090/apk/missing.apk";
        UserConvertToCNHelper.download(missing, "cn.apk");
        calls.waitFor(run, "UserConvertToCNHelper.nativeOnDownloadEnd false " + part.getPath(), 1);
        // The in-progress check is keyed by both the URL and the part path, so both must match the
        // failed request.
        run.waitFor("download ended", () -> !DownloadHelper.isDownloading(missing, part.getPath()));

        // While the latch is held, the route stalls the response partway, so the part file has
        // bytes but the final name does not exist yet.
        CountDownLatch hold = new CountDownLatch(1);
        ApkRoutes.hold = hold;
        try {
            UserConvertToCNHelper.download("http://127.0.0.1:18090/apk/happyfish.apk", "cn.apk");
            run.waitFor("part file", () -> part.length() > 0);
            assertFalse(apk.exists());
        } finally {
            ApkRoutes.hold = null;
            hold.countDown();
        }
        calls.waitFor(run, "UserConvertToCNHelper.nativeOnDownloadEnd true " + part.getPath(), 1);
        // On success the part file is gone and its bytes are found under cn.apk.
        assertFalse(part.exists());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/happyfish.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // The helper lists the download folder's APKs as one string: "cn.apk" here, and "" once
        // the folder holds none.
        assertEquals("cn.apk", UserConvertToCNHelper.getApksInDownloadDir());

        // A package that is not installed reports version code 0.
        assertEquals(0, UserConvertToCNHelper.getInstalledApkVersionCode(CN));
        PackageInfo installed = new PackageInfo();
        installed.packageName = CN;
        installed.versionCode = 7;
        // Registering a PackageInfo with versionCode 7 in the shadow package manager is what the
        // lookup then reports.
        shadowOf(run.activity.getPackageManager()).installPackage(installed);
        assertEquals(7, UserConvertToCNHelper.getInstalledApkVersionCode(CN));

        UserConvertToCNHelper.tryInstallApk(apk.getPath());
        run.waitFor("installer", () -> shadowOf(run.activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI under ApkUpdateRun.PROVIDER's authority, and the flag
        // check requires read permission on it.
        assertEquals("content://" + ApkUpdateRun.PROVIDER + "/apk/apkDownload/cn.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertTrue(UserConvertToCNHelper.deleteFileInDownloadDir("cn.apk"));
        assertFalse(apk.exists());
        assertEquals("", UserConvertToCNHelper.getApksInDownloadDir());
    }
}
