/*
 * Stand-in for the Facebook SDK's LoginManager: signs in the local account (LocalAccount) after
 * the user confirms on FacebookActivity, written from the app's calls. The token then holds the
 * permissions it had and those granted now.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.LocalAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int REQUEST_CODE = 0xfb01;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                Set<String> permissions = new HashSet<String>(
                        data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
                AccessToken old = AccessToken.getCurrentAccessToken();
                if (old != null) {
                    permissions.addAll(old.getPermissions());
                }
                AccessToken.setCurrentAccessToken(
                        new AccessToken(LocalAccount.get().token, permissions));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Read and publish logins both end here without checking the permissions, unlike the SDK,
     * which throws a FacebookException when a read login is given a publish permission or a
     * publish login is given a read one.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
