/*
 * Stand-in for the Facebook SDK's ShareDialog: shares a photo as the local account after the user
 * confirms on FacebookActivity, written from the app's calls. A photo without a bitmap is an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xfb02;

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Only the first photo is sent and the mode is ignored, whereas the SDK's ShareDialog shares
     * every photo in the content and uses the mode to choose how the dialog is shown.
     */
    public void show(SharePhotoContent content, Mode mode) {
        SharePhoto photo = content.getPhotos().get(0);
        if (photo.getBitmap() == null) {
            callback.onError(new FacebookException("The photo has no bitmap"));
            return;
        }
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_PHOTO, photo.getBitmap());
        intent.putExtra(FacebookActivity.EXTRA_CAPTION, photo.getCaption());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
