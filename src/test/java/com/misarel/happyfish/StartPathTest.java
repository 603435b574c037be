/*
 * Creates MainActivity and checks the update screen's text, then shows it and waits for the game
 * screen. It then checks that the base resources are complete and that the config link names
 * config_2.txt. It also checks that the engine got exactly one nativeConfigChanged call with the
 * res path, that two updated files have the expected contents, and that the load steps match.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misarel.poseidon.FileUtils;
import com.misarel.poseidon.ResourceLocator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.File;
import java.util.Arrays;

/**
 * Launch to the game screen, with a newer resource version on the CDN stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The newer resource version is served by the stub server, which must be up before
        // MainActivity is created.
        StubServer.start();
    }


    @Test
    public void launchUpdatesResourcesAndReachesTheGame() throws Exception {
        StartRun run = new StartRun();
        // Made before the launch, so only the calls this run makes to ResourceLocator are counted.
        NativeLog engine = new NativeLog();
        // Only created, so the update screen's first text can be read before the start path moves
        // on.
        run.create(new Intent(Intent.ACTION_MAIN));
        run.waitFor("update screen", () -> DynamicUpdateActivity.getInstance() != null);
        DynamicUpdateActivity update = DynamicUpdateActivity.getInstance();
        assertEquals(" Updating resources", update.textDes.getText().toString());

        run.show();
        run.waitForGame();
        assertTrue(ResourceLocator.getInstance().checkBaseResFull());
        File res = new File(run.activity.getFilesDir(), "res");
        assertEquals("config_2.txt", ResourceLocator.getInstance().getCurConfigLinkContent());
        assertEquals(Arrays.asList("ResourceLocator.nativeConfigChanged " + res.getPath() + " config_2.txt"),
                engine.lines("ResourceLocator."));
        assertEquals("level1=coral reef\n", FileUtils.readFileToString(new File(res, "levels/level1.txt").getPath()));
        assertTrue(FileUtils.readFileToString(new File(res, "scripts/main.lua").getPath()).contains("happy fish 2"));

        run.waitFor("load step 85", () -> run.loadSteps().contains(85));
        // Unlike the OBB start in ObbStartTest, there are no steps 60 or 65.
        assertEquals(Arrays.asList(1, 10, 15, 55, 70, 80, 85), run.loadSteps());
    }
}
