/*
 * Stores privacy-policy consent, policy links and text, and per-permission denial flags in
 * SharedPreferences, using the application context from MainApplicationWrapper. Policy data lives
 * in the "account_privacy" file. setPolicyInfo writes the URLs, the content and the current
 * policyVersion, and setAgreePolicy records consent along with the version agreed to.
 * isPolicyUpgrade compares those two versions to decide whether consent is out of date. Permission
 * flags live in a separate "account_privacy_permission" file. With no context, writes are skipped
 * and reads return false, an empty string, or true for isFirstDenyPermission.
 */
package com.misarel.happyfish.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misarel.happyfish.jira.MainApplicationWrapper;

public class AccountPrivacyMgr {
    private static final String TAG = AccountPrivacyMgr.class.getSimpleName();
    /**
     * This is the default for both versions when a key is missing, so on a fresh install
     * isPolicyUpgrade compares 1 with 1 and returns false.
     */
    private static int defaultPolicyVersion = 1;

    private static AccountPrivacyMgr instance = null;

    /**
     * The instance is created lazily on the first call; the static methods below work without one.
     */
    public static AccountPrivacyMgr getInstance() {
        if (instance == null) {
            instance = new AccountPrivacyMgr();
            instance.init();
        }
        return instance;
    }

    private void init() {

    }

    /**
     * This only logs a missing context; each caller checks for null and falls back itself.
     */
    private static Context getContext() {
        if(MainApplicationWrapper.context == null) {
            Log.d(TAG, "AccountPrivacyMsg getContext null");
        }
        return MainApplicationWrapper.context;
    }

    public boolean isAgreePolicy() {
        Context context = getContext();
        if (context == null) return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAgreePolicy", false);
    }

    public boolean isPolicyUpgrade() {
        Context context = getContext();
        if (context == null) return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        int policyVersion = sharedPreferences.getInt("policyVersion", defaultPolicyVersion);
        int agreeVersion = sharedPreferences.getInt("agreeVersion", defaultPolicyVersion);
        // A value of -1 means consent was given before any policy version was stored, and that
        // counts as no upgrade. Example: agreed at version 2, then setPolicyInfo stores 3, so 3 >
        // 2 returns true.
        if (agreeVersion == -1) return false;
        return policyVersion > agreeVersion;
    }

    /**
     * Records the agreement to the policy version known now, or the -1 sentinel when no version is
     * known yet: the next setPolicyInfo call replaces that with its policy version.
     */
    public void setAgreePolicy() {
        Context context = getContext();
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAgreePolicy", true);
        editor.putInt("agreeVersion", sharedPreferences.getInt("policyVersion", -1));
        editor.commit();
    }

    //for debug
    public static void debug_clearAgreePolicy() {
        Context context = getContext();
        if (context == null) return;
        Log.d(TAG, "debug_clearAgreePolicy");
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAgreePolicy", false);
        editor.commit();
    }

    public String getPolicyContent() {
        Context context = getContext();
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        return sharedPreferences.getString("policyContent", "");
    }

    /**
     * Stores false under the permission name itself, which makes isFirstDenyPermission return
     * false for that permission from then on; nothing here resets it.
     */
    public void denyPermission(String permission) {
        Context context = getContext();
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy_permission", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(permission, false);
        editor.commit();
    }

    public boolean isFirstDenyPermission(String permission) {
        // 尚未记录过拒绝该权限时返回true
        Context context = getContext();
        if (context == null) return true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy_permission", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(permission, true);
    }


    public String getAgreementUrl() {
        Context context = getContext();
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        return sharedPreferences.getString("agreementUrl", "");
    }
    public String getPolicyUrl() {
        Context context = getContext();
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        return sharedPreferences.getString("policyUrl", "");
    }

    public String getChildUrl() {
        Context context = getContext();
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        return sharedPreferences.getString("childUrl", "");
    }

    public String getThirdUrl() {
        Context context = getContext();
        if (context == null) return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        return sharedPreferences.getString("thirdUrl", "");
    }



    /**
     * All keys go through one editor and one commit, so the URLs, content and version are written
     * together.
     */
    public static void setPolicyInfo(String agreementUrl, String policyUrl, String childUrl, String thirdUrl, String policyContent, int policyVersion) {
        Context context = getContext();
        if (context == null) return;

        Log.d(TAG, "setPolicyInfo policyContent:" + policyContent + ",policyVersion:" + policyVersion);
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("agreementUrl", agreementUrl);
        editor.putString("policyUrl", policyUrl);
        editor.putString("childUrl", childUrl);
        editor.putString("thirdUrl", thirdUrl);
        editor.putString("policyContent", policyContent);
        editor.putInt("policyVersion", policyVersion);

        // Only a -1 agreeVersion is replaced, tying early consent to this version. Example: agree
        // with no policyVersion stored, then setPolicyInfo(..., 4) stores 4 for both keys and
        // isPolicyUpgrade returns false. A real agreed version is kept, so a higher policyVersion
        // shows as an upgrade.
        int agreeVersion = sharedPreferences.getInt("agreeVersion", defaultPolicyVersion);
        if ( agreeVersion == -1) {
            editor.putInt("agreeVersion", policyVersion);
        }

        editor.commit();
    }


}
