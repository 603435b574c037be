/*
 * Stand-in for the Facebook SDK's FacebookActivity: the screen on which the user of the local
 * account (LocalAccount) confirms a login (LoginManager) or a photo share (ShareDialog). Continue
 * answers RESULT_OK with the permissions granted (those asked that the account grants) or the id
 * of the new post; Cancel or back answers RESULT_CANCELED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.LocalAccount;

import java.util.ArrayList;

public class FacebookActivity extends Activity {
    private static final String TAG = "FacebookActivity";
    /** Login: the permissions asked; its result: those granted. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Share: the photo (a Bitmap) and its caption; its result: the post's id. */
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_CAPTION = "caption";
    public static final String EXTRA_POST_ID = "post_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LocalAccount account = LocalAccount.get();
        final Bitmap photo = getIntent().getParcelableExtra(EXTRA_PHOTO);
        final ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(this);
        layout.addView(prompt);
        if (photo != null) {
            prompt.setText(account.name + ": share this photo? "
                    + getIntent().getStringExtra(EXTRA_CAPTION));
            ImageView image = new ImageView(this);
            image.setImageBitmap(photo);
            layout.addView(image);
        } else {
            prompt.setText("Log in as " + account.name + " and allow " + asked + "?");
        }
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("Continue");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (photo != null) {
                    String postId = account.issueId();
                    Log.i(TAG, "shared photo " + postId);
                    result.putExtra(EXTRA_POST_ID, postId);
                } else {
                    ArrayList<String> granted = new ArrayList<String>(asked);
                    granted.retainAll(account.permissions);
                    result.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
