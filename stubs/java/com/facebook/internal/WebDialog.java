/*
 * Stand-in for the Facebook SDK's WebDialog: the app-requests and feed dialogs of the local
 * account (LocalAccount), written from the app's calls. Send completes with the id the account
 * issues ("request" and "to[i]" for app requests, "post_id" for a feed post); the Cancel button
 * completes with no values; back completes with FacebookOperationCanceledException.
 */
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, params, listener);
        }
    }

    private WebDialog(Context context, final String action, final Bundle params,
            final OnCompleteListener listener) {
        super(context);
        // The Facebook SDK loads the dialog's web page in a WebView; this stub instead shows only
        // the action and the "message" parameter, with Send and Cancel buttons.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setId(android.R.id.message);
        text.setText(action + ": " + params.getString("message"));
        layout.addView(text);
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onComplete(answer(action, params), null);
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onComplete(new Bundle(), null);
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(null, new FacebookOperationCanceledException("User canceled"));
            }
        });
    }

    private static Bundle answer(String action, Bundle params) {
        Bundle values = new Bundle();
        String id = LocalAccount.get().issueId();
        if ("apprequests".equals(action)) {
            values.putString("request", id);
            String[] to = params.getString("to", "").split(",");
            for (int i = 0; i < to.length; i++) {
                values.putString("to[" + i + "]", to[i]);
            }
        } else {
            values.putString("post_id", id);
        }
        return values;
    }
}
