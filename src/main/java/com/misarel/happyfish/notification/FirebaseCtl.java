/*
 * Fetches the Firebase instance ID token asynchronously and stores it in private shared
 * preferences. A single lazily created instance is reached through getInstance. init starts the
 * request, and its completion callback either logs the failure and stops, or hands the token to
 * saveToken, which writes it under a fixed file and key.
 */
package com.misarel.happyfish.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseCtl{

    private static final String TAG = "FirebaseCtl";
    private static FirebaseCtl instance;
    public static FirebaseCtl getInstance(){
        if (instance == null) {
            instance = new FirebaseCtl();
        }
        return instance;
    }

    /**
     * Returns at once; the token arrives later in the listener, so nothing is stored yet when init
     * returns. The activity is captured for that later callback.
     */
    public void init(final Activity activity){
        Log.d(TAG, "init");
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure nothing is written, so any token saved by an earlier run stays in
                    // place.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    Log.d(TAG, String.format("getInstanceId succ ,token:%s", token));

                    saveToken(activity, token);
                }
            });
    }

    private void saveToken(Activity activity, String token){
        try {
            // Whatever reads the token must use this same file and key name.
            SharedPreferences pref = activity.getSharedPreferences("tencent_xg", Context.MODE_PRIVATE);
            // commit writes synchronously on the calling thread, and its boolean success result is
            // ignored here.
            pref.edit().putString("token", token).commit();
            Log.d(TAG, "FirebaseCtl saveToken:" + token);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
