package com.misarel.happyfish.sdk;

import com.misarel.happyfish.jira.BuglyManager;

/**
 * The game's login side as the Java parts see it.
 */
public class SDKJniController {
    /**
     * The uid the game last signed in with (it hands it to BuglyManager.setUserId), 0 if none.
     */
    public static long getUserId() {
        return BuglyManager.getCurUseUserId();
    }
}
