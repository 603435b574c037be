/*
 * Launches to the game screen, sends one event and one payment through ADPartyTrackController, and
 * checks the messages logged under the PartyTrack tag. It expects exactly three messages, in
 * order: the start made from the splash screen, the event, then the payment.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.misarel.happyfish.offerwall.ADPartyTrackController;
import com.misarel.happyfish.utils.JniUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The splash screen starts Party Track and the game screen lets the game's events and payments
 * through to it (the stand-in logs them under "PartyTrack").
 */
@RunWith(RobolectricTestRunner.class)
public class PartyTrackStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The launch goes through the start path, which calls the stub server, so it must be
        // running first.
        StubServer.start();
    }

    /**
     * Collects the messages of every ShadowLog entry with the PartyTrack tag, oldest first.
     */
    private static List<String> tracked() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PartyTrack")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void eventsAndPaymentsReachTheTrackerOnceTheGameRuns() throws Exception {
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        ADPartyTrackController.addEvent(7);
        // Slots 0 to 3 give the four values payment() sends, which appear in slot order in the
        // expected "payment" line.
        JniUtils.setValue(0, "gems");
        JniUtils.setValue(1, "0.99");
        JniUtils.setValue(2, "USD");
        JniUtils.setValue(3, "3");
        ADPartyTrackController.payment();
        // Waits until exactly three messages are logged; the payment message may arrive after
        // payment() returns.
        run.waitFor("payment", () -> tracked().size() == 3);
        assertEquals(Arrays.asList("start 0 YOUR_PARTYTRACK_APP_KEY", "event 7", "payment gems 0.99 USD 3"), tracked());
    }
}
