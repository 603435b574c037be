/*
 * Panel with two vertically stacked buttons that launch the jconnect feedback and feedback inbox
 * screens. It closes itself when back is pressed. It keeps the context from init both to start
 * those activities and, on back, to reach the hosting ActivityViewContainer.
 */
package com.misarel.happyfish.views;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.atlassian.jconnect.droid.Api;

public class ContactUsActivityView extends ActivityView
{
    private LinearLayout layout;

    private Context context;
    /**
     * Depends on init having created layout first.
     */
    private void addButton(String text,View.OnClickListener clickListener){
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(clickListener);
        layout.addView(button);
    }

    @Override
    void init(final Context context) {
        this.context = context;
        layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton("Send Feedback",new View.OnClickListener() {
            public void onClick(View v) {
                context.startActivity(Api.createFeedbackIntent(context));
            }});
        addButton("Inbox",new View.OnClickListener() {
            public void onClick(View v) {
                context.startActivity(Api.viewFeedbackInboxIntent(context));
            }});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("PoseidonUtils", "ContactUsActivityView onKeyDown");
            // Assumes the context given to init implements ActivityViewContainer; any other
            // context throws ClassCastException here.
            ActivityViewContainer container = (ActivityViewContainer)context;
            container.onClose(this);
            // Returning true marks the back key as consumed, so the container does not fall back
            // to its default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    View getView() {
        return layout;
    }

    @Override
    public String getName() {
        return "ContactUs";
    }
}
