/*
 * Launches with the ObbEnabled extra and watches the update screen's step text before letting the
 * start path finish. It then checks that the OBB file lands in the OBB directory and its contents
 * are unpacked under files/obb. It also checks that the load steps include 60 and 65, which the
 * plain start path in StartPathTest does not report. Finally it builds a small zip and checks that
 * three further ZipExtractor calls give back the same text.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misarel.poseidon.FileUtils;
import com.misarel.poseidon.ZipExtractor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * With OBB enabled by a launch extra, the OBB is downloaded and unzipped before the resource update;
 * ZipExtractor's other ways to unzip.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The launch downloads the OBB and resources over HTTP, so the stub server has to be up
        // before any activity is built.
        StubServer.start();
    }


    @Test
    public void obbIsDownloadedAndUnzippedFirst() throws Exception {
        StartRun run = new StartRun();
        // Only created, not shown, so the update screen can be inspected before show() lets the
        // start path go on.
        run.create(new Intent(Intent.ACTION_MAIN).putExtra("ObbEnabled", true));
        run.waitFor("update screen", () -> DynamicUpdateActivity.getInstance() != null);
        String step = DynamicUpdateActivity.getInstance().textDes.getText().toString();
        // The text is "(n/3) ..." with n from 1 to 3, depending on which step the screen is on
        // when it is read.
        assertTrue(step, step.matches("\\([123]/3\\) .*"));
        run.show();
        run.waitForGame();

        // getObbDir may return null under the test runtime, in which case the OBB is looked for in
        // the files directory.
        File obbDir = run.activity.getObbDir() != null ? run.activity.getObbDir() : run.activity.getFilesDir();
        assertTrue(new File(obbDir, "main.1.com.misarel.happyfishml.obb").isFile());
        assertEquals("placeholder music track\n",
                FileUtils.readFileToString(new File(run.activity.getFilesDir(), "obb/music/theme.txt").getPath()));
        run.waitFor("load step 85", () -> run.loadSteps().contains(85));
        // Comparing whole lists checks the order of the steps and that none is repeated or
        // missing.
        assertEquals(Arrays.asList(1, 10, 15, 55, 60, 65, 70, 80, 85), run.loadSteps());

        // ZipExtractor's other ways, on an archive with no folder entries whose 3-byte characters
        // straddle the 4096-byte reads
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "res.zip");
        StringBuilder text = new StringBuilder();
        // The character takes 3 bytes in UTF-8, so 3000 of them make 9000 bytes; 4096 and 8192 are
        // not multiples of 3 (4096 = 3 × 1365 + 1), so both read boundaries split a character.
        for (int i = 0; i < 3000; i++) text.append('\u9b5a');
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Only a file entry is written, so the extractor itself has to create music/deep before
        // writing the file.
        out.putNextEntry(new ZipEntry("music/deep/theme.txt"));
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        ZipExtractor.extractAllFile(zip.getPath(), dir + "/all");
        // This overload is given an empty list; the loop below expects the same file as the
        // two-argument call.
        ZipExtractor.extractAllFile(zip.getPath(), dir + "/some", new ArrayList<String>());
        for (String to : new String[] {"all", "some"}) {
            assertEquals(text.toString(), FileUtils.readFileToString(dir + "/" + to + "/music/deep/theme.txt"));
        }
        ZipExtractor extractor = new ZipExtractor(zip.getPath());
        // Reads the entry straight into a string rather than writing it to disk.
        assertEquals(text.toString(), extractor.extractFileToString("music/deep/theme.txt"));
        extractor.close();
    }
}
