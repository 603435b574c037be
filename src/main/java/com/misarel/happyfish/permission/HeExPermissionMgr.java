/*
 * Checks and requests the REQUEST_INSTALL_PACKAGES permission, which is granted through a system
 * settings screen instead of the runtime permission dialog. checkPermissionAndRequest either
 * answers at once or stores the permission and callback and opens that settings screen. The
 * hosting activity has to forward onActivityResult here, which re-checks the grant and completes
 * the stored callback. Callback codes are 1 for granted and 2 for not granted or unsupported.
 */
package com.misarel.happyfish.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.misarel.android.CommonCallback;
import com.misarel.happyfish.ApplicationActivity;
import com.safedk.android.utils.Logger;

//用于处理定制的权限和系统有区别的权限
public class HeExPermissionMgr {
    private static final String TAG = HeExPermissionMgr.class.getSimpleName();
    /**
     * Marks the settings-screen result in onActivityResult; any other request code is ignored
     * there.
     */
    private final int INSTALL_APP_PERMISSION_REQUEST_CODE = 10002;

    private static HeExPermissionMgr instance = null;
    public static HeExPermissionMgr getInstance() {
        if (instance == null) {
            instance = new HeExPermissionMgr();
        }
        return instance;
    }

    private Activity getContentActivity() {
        return ApplicationActivity.mActivity;
    }
    public boolean isPermissionGranted(String permission) {
        boolean retValue = false;

        // Any other permission stays false, so checkPermissionAndRequest treats it as unsupported.
        // Below Android O this permission counts as granted, so the settings action used below is
        // only launched on O and later.
        if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                retValue = this.getContentActivity().getPackageManager().canRequestPackageInstalls();
            }
            else {
                retValue = true;
            }
        }
        android.util.Log.d(TAG, "isPermissionGranted permission:" + permission + " ,result:" + retValue);
        return retValue;
    }

    private String requestPermission = null;
    private CommonCallback requestPermissionCb = null;

    // only support REQUEST_INSTALL_PACKAGES
    public void checkPermissionAndRequest(String permission,CommonCallback cb) {
        android.util.Log.d(TAG, "checkPermissionAndRequest permission:" + permission);

        // A second call while one is pending only logs. If it reaches the request branch, it
        // replaces the stored permission and callback, so only the latest callback receives the
        // result.
        if (this.requestPermission != null) {
            android.util.Log.e(TAG, "checkPermissionAndRequest only support one task only ,current permission:" + permission +" ,previous permission:"+requestPermission);
        }

        if (this.isPermissionGranted(permission)) {
            cb.onComplete(1,null);
        }
        else {
            if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {

                android.util.Log.d(TAG, "checkPermissionAndRequest startu request permission:" + permission);
                this.requestPermission = permission;
                this.requestPermissionCb = cb;

                Uri packageUri = Uri.parse("package:" + this.getContentActivity().getPackageName());
                Intent installAppIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResultSafely(this.getContentActivity(), installAppIntent, INSTALL_APP_PERMISSION_REQUEST_CODE);
            }
            else {
                cb.onComplete(2, "unsupport ex premission:" + permission);
            }
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case INSTALL_APP_PERMISSION_REQUEST_CODE:
                if (this.requestPermission == null) {
                    //already handled
                    return;
                }
                android.util.Log.d(TAG, "onActivityResult permission:" + this.requestPermission);
                // The grant is decided by asking the package manager again; resultCode is not
                // used.
                boolean isGranted = this.isPermissionGranted(this.requestPermission);
                this.requestPermissionCb.onComplete(isGranted?1:2, null);

                // Cleared after the callback, so a repeated result for this request code returns
                // early at the null check.
                this.requestPermission = null;
                this.requestPermissionCb = null;

                break;
            default:
                break;
        }
    }

    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored without starting anything.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
