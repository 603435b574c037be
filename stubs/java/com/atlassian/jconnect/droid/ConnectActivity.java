/*
 * Stand-in for the screens of Atlassian JIRA Mobile Connect: a plain screen that shows the title
 * the Api stand-in's intent names.
 */
package com.atlassian.jconnect.droid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConnectActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_SCREEN));
        setContentView(title);
    }
}
