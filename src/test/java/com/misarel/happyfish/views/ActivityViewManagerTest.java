/*
 * Hosts ActivityViewManager in a small Activity whose content is a single FrameLayout. The test
 * switches by name to Splash and then ContactUs, and checks visibility, ContactUs's two buttons
 * and the back key. The host implements ActivityViewContainer so the manager can call its onClose,
 * which records the view and hides all views. assertOpened compares each started intent with the
 * expected one by component and by the text of its extras.
 */
package com.misarel.happyfish.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.atlassian.jconnect.droid.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The view kit hosted as the README shows: Splash and ContactUs in turn, ContactUs's buttons and
 * its back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityViewManagerTest {

    public static class HostActivity extends Activity implements ActivityViewContainer {
        ActivityViewManager manager;
        ActivityView closed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            setContentView(root);
            // Created after setContentView, with the root that the views are placed into.
            manager = new ActivityViewManager(this, root);
        }

        @Override
        public void onClose(ActivityView view) {
            closed = view;
            // Hiding all views here is what leaves ContactUs invisible after back.
            manager.hideAllViews();
        }
    }

    private static void assertOpened(Activity host, Intent expected) {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getComponent(), started.getComponent());
        // Extras are compared as text because Bundle does not compare by value.
        assertEquals(expected.getExtras().toString(), started.getExtras().toString());
    }

    @Test
    public void switchesViewsAndContactUsOpensFeedback() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ActivityViewManager manager = host.manager;
        manager.switchView("Splash");
        ActivityView splash = manager.getCurrentActivityView();
        assertEquals("Splash", manager.getCurrentActivityViewName());
        assertEquals(View.VISIBLE, splash.getView().getVisibility());

        manager.switchView("ContactUs");
        ActivityView contactUs = manager.getCurrentActivityView();
        assertEquals("ContactUs", contactUs.getName());
        // The previous view becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, splash.getView().getVisibility());
        assertEquals(View.VISIBLE, contactUs.getView().getVisibility());

        LinearLayout buttons = (LinearLayout) contactUs.getView();
        // The first button opens the feedback form and the second opens the feedback inbox, each
        // checked against the intent the feedback library builds.
        buttons.getChildAt(0).performClick();
        assertOpened(host, Api.createFeedbackIntent(host));
        buttons.getChildAt(1).performClick();
        assertOpened(host, Api.viewFeedbackInboxIntent(host));

        // Only ACTION_DOWN is sent, and it is enough to close ContactUs through onClose.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(contactUs, host.closed);
        assertEquals(View.INVISIBLE, contactUs.getView().getVisibility());
    }
}
