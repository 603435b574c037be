package com.misarel.happyfish;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The native stand-in's call log (GAME_NATIVE_LOG) from the point where this was made. The game
 * thread runs its delayed tasks by the looper clock, so waiting on it lets that clock go on.
 */
public class NativeLog {
    private final File file = new File(System.getenv("GAME_NATIVE_LOG"));
    private final long start = file.length();

    /** The lines since the start that begin with prefix. */
    public List<String> lines(String prefix) throws Exception {
        List<String> found = new ArrayList<String>();
        if (!file.exists()) return found;
        byte[] all = Files.readAllBytes(file.toPath());
        for (String line : new String(all, (int) start, all.length - (int) start, StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty() && line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    /** Waits, letting the clock run, until count lines begin with prefix; answers the last. */
    String waitFor(StartRun run, String prefix, int count) throws Exception {
        run.waitFor(prefix, () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            return lines(prefix).size() >= count;
        });
        List<String> found = lines(prefix);
        return found.get(found.size() - 1);
    }

    /** Lets the game thread run what it has queued for the next half second. */
    void settle() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Thread.sleep(200);
    }
}
