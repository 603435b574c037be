/*
 * Stand-in for Atlassian JIRA Mobile Connect (com.atlassian.jconnect.droid), which no registry here
 * serves: its feedback and feedback-inbox intents open the plain screen of this stand-in
 * (ConnectActivity) titled "Feedback" or "Feedback inbox".
 */
package com.atlassian.jconnect.droid;

import android.content.Context;
import android.content.Intent;

public class Api {
    public static Intent createFeedbackIntent(Context context) {
        return new Intent(context, ConnectActivity.class).putExtra(ConnectActivity.EXTRA_SCREEN, "Feedback");
    }

    public static Intent viewFeedbackInboxIntent(Context context) {
        return new Intent(context, ConnectActivity.class).putExtra(ConnectActivity.EXTRA_SCREEN, "Feedback inbox");
    }
}
