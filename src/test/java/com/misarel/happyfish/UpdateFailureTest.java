/*
 * Serves a local CDN folder through the stub server and checks how the dynamic update screen
 * handles a download that cannot finish. The folder's config.txt lists version 3, an .so entry of
 * 1048576 bytes and big.bin of 2097152 bytes, but only big.bin exists on disk. The test launches
 * the app and waits in turn for the update screen's instance, its error text and a speed reading.
 * It then checks the size and percent texts and that the game screen was never reached.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misarel.poseidon.FileUtils;

import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * A resource update whose .so patch the CDN does not have: the screen reports the download, counting
 * the patch in the total, then the error, and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFailureTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failedDownloadShowsTheErrorAndStays() throws Exception {
        File cdn = tmp.newFolder("cdn");
        File big = new File(cdn, "files/big.bin");
        big.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // setLength on a new file gives a zero-filled file of exactly 2 MiB, the size big.bin has
        // in the listing.
        raf.setLength(2 * 1024 * 1024);
        raf.close();
        // The two listed sizes add to 3 MiB, the total the screen reports. Only big.bin's 2 MiB
        // can arrive, so the percent works out as 2/3 = 66.7%, shown as 66%.
        FileUtils.writeStringToFile(new File(cdn, "config.txt"), "version=3\nso_md5=b6d81b360a5672d80c27430f39153e2c 1048576\n"
                + "big.bin b2d1236c286a3c0704224fe4105eca49 2097152\n");
        StartRun run = new StartRun();
        run.server.cdnDir = cdn;
        run.launch(new Intent(Intent.ACTION_MAIN));

        run.waitFor("update screen", () -> DynamicUpdateActivity.getInstance() != null);
        DynamicUpdateActivity update = DynamicUpdateActivity.getInstance();
        run.waitFor("error text", () -> update.textDes.getText().toString().startsWith("error"));
        assertTrue(update.textDes.getText().toString(),
                update.textDes.getText().toString().startsWith("error ,step:DownloadDynamicUpdate,msg:downloadFail:HTTP 404"));
        // Waits for the speed text in the digits-dot-digit "M/s" form before reading the size and
        // percent texts.
        run.waitFor("speed text", () -> update.textSpeed.getText().toString().matches("\\d+\\.\\dM/s"));
        assertEquals("2.0M/3.0M", update.textSize.getText().toString());
        assertEquals("66%", update.textPercent.getText().toString());
        assertEquals(update, DynamicUpdateActivity.getInstance());
        // A null game activity shows the flow stopped on the update screen after the error.
        assertNull(ApplicationActivity.mActivity);
    }
}
