/*
 * Opens a web-based fan club and FAQ screen (EntryActivity), filled with device details and player
 * values read from JniUtils slots. A deep link handled by initScheme can store a bind URL in
 * shared static state. checkBindSdk reports whether a bind URL is pending, and the next show
 * passes it to the SDK config and then clears it. showFaqSdk moves onto the UI thread before
 * building the intent, while showTestFC fills the slots with fixed values and shows directly.
 */
package com.misarel.happyfish.faq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.poseidon.DCProcessor;
import com.misarel.poseidon.MetaInfo;
import com.misarel.webview.EntryActivity;
import com.misarel.webview.Sdk_config;
import com.misarel.webview.Tab_config;
import com.safedk.android.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class FaqSdkController {
    private static final String TAG = "FaqSdkController";
    private static String bindUrl = "";


    public static void initScheme(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        Log.d(TAG, "scheme:" + intent.getScheme());
        Log.d(TAG, "scheme:" + uri.getScheme());
        Log.d(TAG, "host:" + uri.getHost());

        Log.d(TAG, "port:" + uri.getPort());
        Log.d(TAG, "path:" + uri.getPath());

        Log.d(TAG, "queryString:" + uri.getQuery());
        Log.d(TAG, "queryParameter:" + uri.getQueryParameter("key"));
        Log.d(TAG, "url:" + uri.getQueryParameter("url"));

        if (uri.getScheme() != null && uri.getHost() != null && uri.getScheme().equals("happyfish") && uri.getHost().equals("fc.app")) {
            String url = uri.getQueryParameter("url");
            bindUrl = url == null ? "" : url;
            Log.d(TAG, "bindUrl:" + bindUrl);
        }
    }

    /**
     * True while a bind URL from a deep link has not yet been used by show.
     */
    public static boolean checkBindSdk() {
        Log.d(TAG, "checkBindSdk:" + bindUrl);
        return !bindUrl.equals("");
    }

    /**
     * Does nothing when ApplicationActivity has no current activity; otherwise show runs on the UI
     * thread of MainActivityHolder's activity.
     */
    public static void showFaqSdk() {
        Activity activity = ApplicationActivity.mActivity;
        if (activity == null) {
            return;
        }

        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FaqSdkController.show();
            }
        });
    }

    /**
     * Fills slots 0 to 8 in the order show reads them: uid, name, level, language, Facebook flag,
     * community-closed flag, avatar URL, callback URL and extra info. Slot 9 is not set here.
     */
    public static void showTestFC() {
        JniUtils.setValue(0, "1000000001");
        JniUtils.setValue(1, "1000000001");
        JniUtils.setValue(2, "21");
        JniUtils.setValue(3, "zh-hans");
        JniUtils.setValue(4, "0");
        JniUtils.setValue(5, "1");
        JniUtils.setValue(6, "https://avatar.example/140");
        JniUtils.setValue(7, "");
        JniUtils.setValue(8, "");

        show();
    }

    private static void show() {
        HashMap<String, String> userInfo = new HashMap();
        userInfo.put("pt", MetaInfo.getNetOperatorName());
        userInfo.put("uuid", MetaInfo.getUuid());
        userInfo.put("mac", MetaInfo.getMacAddress());
        userInfo.put("osver", MetaInfo.getOsVersion());
        userInfo.put("model", MetaInfo.getDeviceModel());
        userInfo.put("udid", MetaInfo.getAndroidId());
        userInfo.put("pf", DCProcessor.getPlatformDCName());
        userInfo.put("network", MetaInfo.getPhoneNetworkType());
        userInfo.put("ver", MetaInfo.getApkVersion());

        userInfo.put("os", "android");
        userInfo.put("src", "client");

        // Slot indices must match what the native side writes: strings in 0 to 3 and 6 to 9, ints
        // in 4 and 5.
        String uid = JniUtils.getString(0);
        String name = JniUtils.getString(1);
        String level = JniUtils.getString(2);
        String lang = JniUtils.getString(3);
        int isFacebook = JniUtils.getInt(4);
        int isCloseCommunity = JniUtils.getInt(5);
        String headUrl = JniUtils.getString(6);
        String cbUrl = JniUtils.getString(7);
        String extInfo = JniUtils.getString(8);
        String ct = JniUtils.getString(9);

        userInfo.put("roleid", uid);
        userInfo.put("uid", uid);
        userInfo.put("name", name);
        userInfo.put("level", level);
        userInfo.put("lang", lang);
        userInfo.put("roleavatar", headUrl);

        // ct and ext are sent only when non-empty. cbUrl must be non-null; it is sent URL-encoded
        // as UTF-8, and if encoding throws, cb is left out and the error is only logged.
        if (!TextUtils.isEmpty(ct)) {
            userInfo.put("ct", ct);
        }

        if (!cbUrl.equals("")) {
            try {
                userInfo.put("cb", URLEncoder.encode(cbUrl, "UTF-8"));
            } catch (Exception e) {
                Log.d(TAG, TAG + e);
            }
        }
        if (!TextUtils.isEmpty(extInfo)) {
            userInfo.put("ext", extInfo);
        }

        Log.d(TAG, TAG + " uid=" + uid);
        Log.d(TAG, TAG + " name=" + name);
        Log.d(TAG, TAG + " level=" + level);
        Log.d(TAG, TAG + " lang=" + lang);
        Log.d(TAG, TAG + " isFacebook=" + isFacebook);
        Log.d(TAG, TAG + " isCloseCommunity=" + isCloseCommunity);
        Log.d(TAG, TAG + " headUrl=" + headUrl);
        Log.d(TAG, TAG + " cbUrl=" + cbUrl);
        Log.d(TAG, TAG + " extInfo=" + extInfo);

        Sdk_config sdk_cfg = new Sdk_config();
        sdk_cfg.setLang(lang);

        ArrayList<Tab_config> tab_configs = new ArrayList();
        // A flag value of 1 selects the first base URL; any other value, 0 included, selects the
        // https one. The base is used for the community and FAQ tab URLs.
        String fcbaseurl = isFacebook == 1 ? "http://tfc.fansclub.example" : "https://fansclub.example";

        Tab_config facebook_cfg = new Tab_config();

        facebook_cfg.setNoselect_bgm(R.drawable.fc_fans_normal);
        facebook_cfg.setSelected_bgm(R.drawable.fc_fans_selected);
        facebook_cfg.setTab_top_bgm(R.drawable.fc_fans_top);
        facebook_cfg.setTab_name(R.string.fc_tab_fans);
        facebook_cfg.setTab_url("https://fanpage.example");

        Tab_config dklqq_cfg = new Tab_config();
        dklqq_cfg.setNoselect_bgm(R.drawable.fc_community_normal);
        dklqq_cfg.setSelected_bgm(R.drawable.fc_community_selected);
        dklqq_cfg.setTab_top_bgm(R.drawable.fc_community_top);
        dklqq_cfg.setTab_name(R.string.fc_tab_community);
        dklqq_cfg.setTab_url(fcbaseurl.concat("/fans/ff.php"));

        Tab_config fast_reply_cfg = new Tab_config();
        fast_reply_cfg.setNoselect_bgm(R.drawable.fc_service_normal);
        fast_reply_cfg.setSelected_bgm(R.drawable.fc_service_selected);
        fast_reply_cfg.setTab_top_bgm(R.drawable.fc_service_top);
        fast_reply_cfg.setTab_name(R.string.fc_tab_service);
        fast_reply_cfg.setTab_url(fcbaseurl.concat("/fans/faq.php"));


        // Tabs appear in the order added. Facebook users get the fan page tab, then the service
        // tab. Others get the community tab, only when isCloseCommunity is 0, then the service
        // tab. The app and secret entries follow the same flag.
        if (isFacebook == 1) {
            userInfo.put("app", "FACEBOOK_FC_APP_ID");
            userInfo.put("secret", "FACEBOOK_FC_SECRET");
            tab_configs.add(facebook_cfg);
            tab_configs.add(fast_reply_cfg);
        } else {
            if (isCloseCommunity == 0) {
                tab_configs.add(dklqq_cfg);
            }

            tab_configs.add(fast_reply_cfg);
            userInfo.put("app", "FC_APP_ID");
            userInfo.put("secret", "FC_SECRET");
        }

        sdk_cfg.setTab_configs(tab_configs);
        sdk_cfg.setIs_post(true);
        sdk_cfg.setBack_btn_id(R.drawable.faq_return);
        sdk_cfg.setClose_btn_id(R.drawable.faq_close);
        sdk_cfg.setTop_bar_bg(R.drawable.fc_background);
        sdk_cfg.setUse_https(false);

        // A pending bind URL is used once: it is attached if present and always cleared
        // afterwards, so a second show without a new deep link has none.
        if (!bindUrl.equals("")) {
            sdk_cfg.setBind_url(bindUrl);
        }
        bindUrl = "";

        // Fixed error texts handed to the SDK by key; they do not change with the lang value.
        HashMap<String, String> locales = new HashMap();
        locales.put("upload_file_error", "上传图片出错, 请打开存储权限！");
        locales.put("no_network_error", "无法访问网络！");
        locales.put("poor_network_error", "网络有点慢哦，请耐心等待~");
        locales.put("premission_miss_error", "PREMISSION_MISS");
        locales.put("default_error", "无法访问网络！");

        // Both the intent's context and the launching activity come from
        // MainActivity.getCurActivity(), not from the activity checked in showFaqSdk.
        Intent intent = new Intent(MainActivity.getCurActivity(), EntryActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("sdk_config", sdk_cfg);
        intent.putExtra("locales", locales);
        startActivitySafely(MainActivity.getCurActivity(), intent);

    }

    /**
     * Returns quietly on a null intent; act must be non-null, or startActivity throws a
     * NullPointerException.
     */
    public static void startActivitySafely(final Activity act, final Intent target) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (target == null) {
            return;
        }
        act.startActivity(target);
    }
}
