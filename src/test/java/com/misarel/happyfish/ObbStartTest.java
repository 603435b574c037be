package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misarel.poseidon.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.File;
import java.util.Arrays;

/**
 * With OBB enabled by a launch extra, the OBB is downloaded and unzipped before the resource update.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }


    @Test
    public void obbIsDownloadedAndUnzippedFirst() throws Exception {
        StartRun run = new StartRun();
        run.create(new Intent(Intent.ACTION_MAIN).putExtra("ObbEnabled", true));
        run.waitFor("update screen", () -> DynamicUpdateActivity.getInstance() != null);
        String step = DynamicUpdateActivity.getInstance().textDes.getText().toString();
        assertTrue(step, step.matches("\\([123]/3\\) .*"));
        run.show();
        run.waitForGame();

        File obbDir = run.activity.getObbDir() != null ? run.activity.getObbDir() : run.activity.getFilesDir();
        assertTrue(new File(obbDir, "main.1.com.misarel.happyfishml.obb").isFile());
        assertEquals("placeholder music track\n",
                FileUtils.readFileToString(new File(run.activity.getFilesDir(), "obb/music/theme.txt").getPath()));
        run.waitFor("load step 85", () -> run.loadSteps().contains(85));
        assertEquals(Arrays.asList(1, 10, 15, 55, 60, 65, 70, 80, 85), run.loadSteps());
    }
}
