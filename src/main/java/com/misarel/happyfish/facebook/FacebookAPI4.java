/*
 * Bridges a native game layer to the Facebook Android SDK for login, profile lookup, friend
 * invites, feed and photo sharing, and a one-time country lookup from the last known location.
 * Static jni* entry points reach a single lazily created instance. Those that start Facebook SDK
 * work move it onto the UI thread with runOnUiThread, and they report back by queueing native
 * calls through the MainActivity stored by init. Login results, publish-permission requests and
 * share-dialog results all arrive through one CallbackManager, so the host activity must call init
 * first and forward onActivityResult. A feed post that lacks publish permission is parked in
 * instance fields while the permission is requested, and the login callback then replays it once.
 */
package com.misarel.happyfish.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.utils.InvokeCallback;
import com.misarel.happyfish.utils.LogUtils;
import com.misarel.happyfish.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAPI4 {

    /**
     * Status codes passed as the first argument of nativeInviteCallback, for a friend invite that
     * succeeded, failed or was cancelled.
     */
    static final int INVITE_RESULT_SUCCESS = 0;
    static final int INVITE_RESULT_ERROR = 1;
    static final int INVITE_RESULT_CANCEL = 2;
    private static final String LOG_TAG = "FacebookAPI4";
    static final int REQUEST_CODE_LOGIN = 30001;
    static final int REQUEST_CODE_ADD_PERMISSIONS = 30002;

    /**
     * The publish permission that fbPublishStory looks for in the current token before posting to
     * the feed. If any entry is missing, a publish login is requested with this same list.
     */
    private static final List<String> PERMISSIONS;
    static {
        PERMISSIONS = Arrays.asList("publish_actions");
    }

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static FacebookAPI4 instance;

    public static FacebookAPI4 getInstance() {
        if (instance == null) {
            instance = new FacebookAPI4();
        }
        return instance;
    }

    /**
     * Set only by init and returned by getActivity. The GL-thread helpers cast it to MainActivity,
     * so init must receive a MainActivity before any jni call, or those calls fail with
     * NullPointerException or ClassCastException.
     */
    private Activity mActivity;
    /**
     * Shared by the login callback and the share dialog; onActivityResult feeds activity results
     * into it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * Describe a story waiting for publish permission. The flag, the params and the callback are
     * set together in fbPublishStory, read by the login callback through rePublishStory, and
     * cleared by login or by the replay.
     */
    private boolean pendingPublishReauthorization = false;
    private Bundle tempPublishStoryParams;
    private InvokeCallback tempPublishStoryCallback;

    /**
     * Matching state for open graph stories: login resets it, rePublishOpenGraphStory reads the
     * stored values, and the login callback consults the flag.
     */
    private boolean pendingPublishOpenGraphReauthorization = false;
    private boolean tempPublishOpenGraphStoryIsSilence;
    private Bundle tempPublishOpenGraphStoryParams;
    private InvokeCallback tempPublishOpenGraphStoryCallback;

    /**
     * Profile cached by the last successful profile fetch. Each is null until then and set to
     * empty strings by logout, and the getters turn null into "".
     */
    private String nickName;
    private String picURL;
    private String userUID;

    /**
     * Must run before any other call, because it stores the activity and creates the callback
     * manager that onActivityResult uses. The SDK is initialized before the callback manager is
     * created and before both callbacks are registered.
     */
    public void init(Activity activity) {
        mActivity = activity;

        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After a publish-permission login the parked story is replayed first. The
                        // profile is fetched again on every success either way, so the native
                        // login-success call also fires after a reauthorization.
                        if (pendingPublishReauthorization) {
                            pendingPublishReauthorization = false;
                            rePublishStory();
                        } else if (pendingPublishOpenGraphReauthorization) {
                            pendingPublishOpenGraphReauthorization = false;
                            rePublishOpenGraphStory();
                        }
                        jniReGetUserInfo();
                    }

                    @Override
                    public void onCancel() {
                        // A declined publish-permission request replays the stored story, which
                        // then reports 20002 to its callback instead of a login cancel.
                        if (pendingPublishReauthorization) {
                            pendingPublishReauthorization = false;
                            rePublishStory();
                            return;
                        }
                        nativeOnLoginCancelOnGLThread();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // A failing publish-permission request takes the same replay path as a
                        // declined one. The result goes to the parked story's own callback, and
                        // the native side gets no login-failure call for it.
                        if (pendingPublishReauthorization) {
                            pendingPublishReauthorization = false;
                            rePublishStory();
                            return;
                        }
                        nativeOnLoginFailedOnGLThread();
                    }
                });

        // The tracker only logs token changes; onDestroy stops it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                Log.d("aaaaaaa", "bbbbbbbbbbbbbbbbbbbbbbbbb");
            }
        };

        // Results of photo shares started by jniSendShareFeedWithPic arrive here. They are passed
        // to the native side as true only on success; error and cancel both send false.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onError(FacebookException error) {
                LogUtils.log("shareDialog onError:" + error.getMessage());
                nativeUploadPictureResOnGLThread(false);
            }

            @Override
            public void onCancel() {
                LogUtils.log("shareDialog onCancel");
                nativeUploadPictureResOnGLThread(false);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.log("shareDialog onSuccess");
                nativeUploadPictureResOnGLThread(true);
            }
        });
    }

    /**
     * Stops the token tracker created in init; the null check covers a call made before init.
     */
    public void onDestroy(Activity activity) {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    private Activity getActivity() {
        return mActivity;
    }

    /**
     * The host activity must forward its results here, or the login, permission and share-dialog
     * callbacks never run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /********************************************
     * below is for jni
     ********************************************/
    public static boolean jniIsloggedin() {
        return FacebookAPI4.getInstance().isLoggedin();
    }

    /**
     * Login is judged only by whether the SDK holds a current access token; the cached profile
     * fields play no part.
     */
    private boolean isLoggedin() {
        return AccessToken.getCurrentAccessToken() != null;
    }


    /**
     * 登陆然后拉取用户信息，
     */
    public static void jniLogin() {
        // Starts login on the UI thread. The outcome reaches the native side through the login
        // callback registered in init and, on success, through the profile fetch.
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().login();
            }
        });
    }

    /**
     * This initializer runs when the instance is constructed, before init assigns the tracker.
     */
    private AccessTokenTracker accessTokenTracker = null;

    /**
     * Clears any parked story state first, so the login callback never mistakes a login started
     * here for a publish reauthorization.
     */
    public void login() {
        pendingPublishReauthorization = false;
        tempPublishStoryParams = null;
        tempPublishStoryCallback = null;

        pendingPublishOpenGraphReauthorization = false;
        tempPublishOpenGraphStoryIsSilence = false;
        tempPublishOpenGraphStoryParams = null;
        tempPublishOpenGraphStoryCallback = null;

        // Only the public_profile read permission is requested here; publish permission is asked
        // for later, by fbPublishStory.
        List<String> permissions = null;
        if (StartupConfig.isMLHuaweiPayEnabled()) {
            permissions = Arrays.asList("public_profile");
        } else {
            permissions = Arrays.asList("public_profile");
        }
        LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
    }


    /**
     * 拉取用户信息
     */
    private static void jniReGetUserInfo() {
        // Asks the "me" Graph node for name, id and a 200 by 200 picture, using the current token
        // and an async task started from the UI thread. Without a token, the native side gets a
        // login failure at once.
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("fields", "name,picture.width(200).height(200)");
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    GraphRequest.Callback callback = new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            LogUtils.log("jniReGetUserInfo success: response" + response);
                            // Any Graph error is reported as a login failure, even though the SDK
                            // token is still set.
                            if (response.getError() != null) {
                                nativeOnLoginFailedOnGLThread();
                                return;
                            }
                            JSONObject json = response.getJSONObject();
                            try {
                                String name = json.getString("name");
                                String uid = json.getString("id");

                                String url = "";
                                // getJSONObject and getString throw on a missing key instead of
                                // returning null. A response without picture.data.url therefore
                                // lands in the JSONException branch, and the whole login counts as
                                // failed.
                                JSONObject pictureObj = json.getJSONObject("picture");
                                if (pictureObj != null) {
                                    JSONObject pictureUrls = pictureObj.getJSONObject("data");
                                    if (pictureUrls != null) {
                                        url = pictureUrls.getString("url");
                                        Log.i(LOG_TAG, "FacebookAPI4:" + url);
                                    }
                                }
                                // The profile is cached before the native side is told, so native
                                // code reacting to the success can read it through the jniGet
                                // getters.
                                getInstance().initUserInfo(name, url, uid);
                                // The token is read again when the response arrives. If it was
                                // cleared in the meantime, the resulting NullPointerException is
                                // caught below and reported as a login failure.
                                nativeOnLoginSuccessOnGLThread(AccessToken.getCurrentAccessToken().getToken(), uid);
                            } catch (JSONException e) {
                                Log.i(LOG_TAG, "JSON error " + e.getMessage());
                                nativeOnLoginFailedOnGLThread();
                            } catch (Exception e) {
                                Log.i(LOG_TAG, "missing response data");
                                nativeOnLoginFailedOnGLThread();
                            }
                        }
                    };

                    GraphRequest request = new GraphRequest(
                            token,
                            "me",
                            params,
                            HttpMethod.GET,
                            callback
                    );
                    GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
                    task.execute();
                } else {
                    nativeOnLoginFailedOnGLThread();
                }
            }
        });
    }

    private static native void AfterLoginSuccess(String token, String uid);

    /**
     * Each *OnGLThread helper follows this pattern: it captures the arguments as finals and hands
     * a Runnable to the activity's queueEventOnGLThread, and that Runnable calls the native
     * method.
     */
    private static void nativeOnLoginSuccessOnGLThread(final String token, final String uid) {
        ((MainActivity) getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookAPI4.AfterLoginSuccess(token, uid);
            }
        });
    }

    private static native void onLoginFailed(Boolean isIgnore);

    /**
     * Every login-failure path ends here: a Graph error, no token, bad or missing profile JSON,
     * another exception in the fetch, and an SDK login error outside a reauthorization. Each one
     * passes true.
     */
    private static void nativeOnLoginFailedOnGLThread() {
        ((MainActivity) FacebookAPI4.getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookAPI4.onLoginFailed(true);
            }
        });
    }

    /**
     * Reached only from the login callback's onCancel when no story is parked.
     */
    private static native void onLoginCancel();

    private static void nativeOnLoginCancelOnGLThread() {
        ((MainActivity) FacebookAPI4.getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookAPI4.onLoginCancel();
            }
        });
    }

    /**
     * Called only from the profile-fetch callback, before the native success call.
     */
    private void initUserInfo(String name, String url, String uid) {
        nickName = name;
        picURL = url;
        userUID = uid;
    }

    private String getUserName() {
        return nickName == null ? "" : nickName;
    }

    private String getPicURL() {
        return picURL == null ? "" : picURL;
    }

    private String getUserUID() {
        return userUID == null ? "" : userUID;
    }

    /**
     * Name and picture URL are returned only while a token exists, so a logged-out caller gets ""
     * even if a cached value remains.
     */
    public static String jniGetFacebookUserName() {
        if (FacebookAPI4.getInstance().isLoggedin()) {
            return FacebookAPI4.getInstance().getUserName();
        }
        return "";
    }

    public static String jniGetFacebookUrl() {
        if (FacebookAPI4.getInstance().isLoggedin()) {
            return FacebookAPI4.getInstance().getPicURL();
        }
        return "";
    }

    /**
     * Unlike the name and picture getters, this one does not check the token. It returns the
     * cached id, or "" before the first fetch and after logout.
     */
    public static String jniGetFacebookUID() {
        return FacebookAPI4.getInstance().getUserUID();
    }

    /**
     * Returns "" when there is no current token, otherwise that token's string.
     */
    public static String jnigetfacebooktoken() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return "";
        }
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Called directly from recordLocation on the calling thread, not queued through the activity.
     */
    private static native void nativeRecordDeviceLocale(String lang);

    /**
     * One-shot guard: the first call that finds an activity clears it. Later calls then return at
     * once, even if that first lookup found no provider or no location.
     */
    static boolean localeQueryPending = true;

    /**
     * Runs synchronously on the caller's thread, with no runOnUiThread hop. If init has not run
     * yet, it returns without clearing the guard, so a later call can still try.
     */
    public static void jniGetDeviceLocale() {
        if (getInstance().mActivity == null) {
            return;
        }

        if (localeQueryPending) {
            localeQueryPending = false;
        } else {
            return;
        }

        LocationManager locationManager = (LocationManager) getInstance().mActivity.getSystemService(
                Context.LOCATION_SERVICE);
        // Asks for a coarse provider with no altitude or bearing. Because getBestProvider is given
        // false, it may pick a provider that is not enabled; null means no provider matched.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);

        // Only the last known location is used; no new fix is requested.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        if (bestProvider == null) {
            return;
        }

        // This may be null when the provider has no cached fix; recordLocation handles that case.
        Location location = locationManager.getLastKnownLocation(bestProvider);
        getInstance().recordLocation(location);
    }

    /**
     * Reverse-geocodes a single address and passes its country code to the native side. It returns
     * false for a null location, an IOException or an empty result, and the caller ignores the
     * return value.
     */
    private boolean recordLocation(Location location) {
        if (location == null) {
            System.out.print("location is null\n");
            return false;
        }
        // getFromLocation blocks while it resolves the address, so the calling thread waits for
        // the lookup.
        Geocoder gc = new Geocoder(getInstance().mActivity, Locale.CANADA);
        List<Address> addresses = null;
        try {
            addresses = gc.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (IOException e) {
            return false;
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String countryCode = address.getCountryCode();

            System.out.println("CountryCode + " + countryCode);
            // A result without a country code still reaches the native side, as "".
            if (countryCode == null) {
                countryCode = "";
            }
            nativeRecordDeviceLocale(countryCode);
            return true;
        }
        return false;
    }

    public static void jniLogout() {
        // Logout runs on the UI thread and ends with the native AfterLogout call.
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().logout();
            }
        });
    }

    /**
     * The cached profile is blanked before the SDK logout, and the native side is told without
     * waiting for any server response.
     */
    private void logout() {
        nickName = "";
        picURL = "";
        userUID = "";

        LoginManager.getInstance().logOut();
        nativeOnLogoutSuccessOnGLThread();
    }

    private static native void AfterLogout(Boolean isIgnore);

    private static void nativeOnLogoutSuccessOnGLThread() {
        ((MainActivity) FacebookAPI4.getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookAPI4.AfterLogout(true);
            }
        });
    }

    /********************************************
     * below is for jni
     ********************************************/
    public static void jniInviteFriend(final String[] uids, final long state, final String message) {
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().inviteFriend(uids, message, new InvokeCallback() {

                    @Override
                    public void onSuccess(final Object result) {
                        // The result must be the HashMap built by fbSendRequest, with "request"
                        // and a comma-joined "to". split turns "11,22" into ["11","22"], but an
                        // empty "to" string yields one empty element, not an empty array.
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                        String requestId = (String) resultMap.get("request");
                        String toId = (String) resultMap.get("to");
                        LogUtils.log("invite success: requestId=" + requestId + "toId=" + toId);
                        String[] toIds;
                        if (toId != null) {
                            toIds = toId.split(",");
                        } else {
                            LogUtils.log("invite success: toId==null, never happened");
                            toIds = new String[]{};
                        }
                        // state is passed through unchanged, so the native side can match the
                        // result to the call that started it.
                        inviteCallbackOnGLThread(INVITE_RESULT_SUCCESS, null, requestId, toIds, state);
                    }

                    @Override
                    public void onError(final int errorCode, final String errExtra) {
                        LogUtils.log("request errorCode:" + errorCode + ",errExtra=" + errExtra);
                        inviteCallbackOnGLThread(INVITE_RESULT_ERROR, errExtra, null, null, state);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.log("request cancelled,state=" + state);
                        inviteCallbackOnGLThread(INVITE_RESULT_CANCEL, null, null, null, state);
                    }
                });
            }
        });
    }

    /**
     * status is one of the INVITE_RESULT codes. errExtra is set only on error, and resultId and
     * toIds only on success; the other arguments are null.
     */
    private static native void nativeInviteCallback(int status, String errExtra,
            String resultId, String[] toIds, long state);

    private static void inviteCallbackOnGLThread(final int status, final String errExtra,
            final String resultId, final String[] toIds, final long state) {
        ((MainActivity) FacebookAPI4.getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("invite callback,state=" + state);
                FacebookAPI4.nativeInviteCallback(status, errExtra, resultId, toIds, state);
            }
        });
    }

    /**
     * Builds the apprequests parameters: a fixed picture URL, the given message (or a string
     * resource when it is null or empty), and the target ids joined with commas, so {"11","22"}
     * becomes "11,22".
     */
    private void inviteFriend(String[] uids, final String message, final InvokeCallback callback) {
        Bundle params = new Bundle();
        params.putString("picture",
                "http://cdn.example/static/20120929/images/facebook/invite.jpg");
        if (message != null && message.length() > 0) {
            params.putString("message", message);
        } else {
            params.putString("message", mActivity.getString(R.string.request_message_facebook));
        }
        params.putString("to", StringUtils.join(",", uids));

        sendRequest(params, callback);
    }

    /**
     * Send a client request.
     */
    public void sendRequest(Bundle params, InvokeCallback callback) {
        fbSendRequest(params, callback);
    }

    /**
     * Facebook官方接口发送消息;
     */
    private void fbSendRequest(Bundle params, final InvokeCallback callback) {
        // Without a token the dialog is not shown, and the callback gets a request error at once.
        if (!isLoggedin()) {
            callback.onError(FBErrorCode.REQUEST_ERROR, "");
            return;
        }
        WebDialog requestsDialog = (new WebDialog.Builder(mActivity,
                "apprequests",
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            Log.d(LOG_TAG, "FacebookAPI4 error" + error.getClass().getName());
                            // Closing the dialog counts as a cancel; any other SDK error is
                            // reported as a network error carrying its message.
                            if (error instanceof FacebookOperationCanceledException) {
                                callback.onCancel();
                            } else {
                                callback.onError(FBErrorCode.NETWORK_ERROR, error.getMessage());
                            }
                        } else {
                            // A completed dialog with no request id is reported as a cancel.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                StringBuilder sb = new StringBuilder();
                                // Recipients come back as indexed keys to[0], to[1] and so on. The
                                // loop joins them until the first missing or blank key, so
                                // {to[0]=11, to[1]=22} gives "11,22", while a gap at to[1] drops
                                // every later id.
                                int toIdx = 0;
                                String toId = values.getString("to[" + toIdx + "]");
                                while (toId != null && toId.trim().length() != 0) {
                                    if (sb.length() != 0) {
                                        sb.append(",");
                                    }
                                    sb.append(toId);
                                    toId = values.getString("to[" + (++toIdx) + "]");
                                }
                                String toIds = sb.toString();
                                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                                resultMap.put("request", requestId);
                                resultMap.put("to", toIds);
                                callback.onSuccess(resultMap);
                            } else {
                                callback.onCancel();
                            }
                        }
                    }
                })
                .build();
        requestsDialog.show();
    }

    /********************************************
     * below is for jni
     ********************************************/
    public static void jniSendShareFeed2(final String name, final String message,
            final String link, final String picUrl) {
        // On every outcome of the feed dialog, the native waiting layer is closed.
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().sendShareFeed(name,
                        message,
                        link,
                        picUrl,
                        new InvokeCallback() {

                            @Override
                            public void onSuccess(Object obj) {
                                LogUtils.log("sendShareFeed onSuccess");
                                nativeOnCloseWaitingLayerOnGLThread();
                            }

                            @Override
                            public void onError(int errorCode, String errExtra) {
                                LogUtils.log("sendShareFeed onError");
                                nativeOnCloseWaitingLayerOnGLThread();
                            }

                            @Override
                            public void onCancel() {
                                LogUtils.log("sendShareFeed onCancel");
                                nativeOnCloseWaitingLayerOnGLThread();
                            }
                        });

            }
        });
    }

    /**
     * Shows the share dialog with one user-generated photo decoded from picPath. The result
     * arrives through the share callback registered in init, not through an InvokeCallback.
     */
    public static void jniSendShareFeedWithPic(final String caption, final String picPath) {
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = BitmapFactory.decodeFile(picPath);

                SharePhoto.Builder spBuilder = new SharePhoto.Builder();
                spBuilder.setBitmap(image).setUserGenerated(true).setCaption(caption);
                SharePhoto sharePhoto = spBuilder.build();

                SharePhotoContent photoContent = new SharePhotoContent
                        .Builder()
                        .addPhoto(sharePhoto)
                        .build();

                getInstance().shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
            }
        });
    }

    private static native void CloseWatingLayer();

    public static void nativeOnCloseWaitingLayerOnGLThread() {
        ((MainActivity) FacebookAPI4.getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookAPI4.CloseWatingLayer();
            }
        });
    }

    public static native void nativeUploadPictureRes(boolean follow);

    public static void nativeUploadPictureResOnGLThread(final boolean res) {
        ((MainActivity) FacebookAPI4.getInstance().getActivity()).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookAPI4.nativeUploadPictureRes(res);
            }
        });
    }

    /**
     * Publish a feed story through the feed dialog.
     */
    public void sendShareFeed(final String caption, final InvokeCallback callback) {
        // Default feed story: the app action string as name, the caption as both caption and
        // message, an empty link and a fixed picture URL.
        sendShareFeed(mActivity.getString(R.string.app_action_facebook),
                caption,
                "",
                "http://cdn.example/static/20120929/images/facebook/levelup.png",
                callback);
    }

    /**
     * Uploads a photo through the Graph API instead of a dialog. It first checks for a token and a
     * decodable file, and on success passes a map holding the new "postId".
     */
    public void sendShareFeedWithPic(final String caption,
            final String picPath,
            final InvokeCallback callback) {
        if (!isLoggedin()) {
            callback.onError(FBErrorCode.REQUEST_ERROR, "");
            return;
        }
        Bitmap pic = BitmapFactory.decodeFile(picPath);
        if (pic == null) {
            callback.onError(FBErrorCode.REQUEST_ERROR, "unknonw pic path");
            return;
        }
        // The request runs asynchronously, and the callback forwards any Graph error code and
        // message unchanged.
        GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), null, pic, caption,
                null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            callback.onError(error.getErrorCode(), error.getErrorMessage());
                        } else {
                            JSONObject json = response.getJSONObject();
                            try {
                                String postId = json.getString("id");
                                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                                resultMap.put("postId", postId);
                                callback.onSuccess(resultMap);
                            } catch (JSONException e) {
                                Log.i(LOG_TAG, "JSON error " + e.getMessage());
                                callback.onError(FBErrorCode.JSON_ERROR,
                                        "JSON error " + e.getMessage());
                            } catch (Exception e) {
                                Log.i(LOG_TAG, "missing response data");
                                callback.onError(FBErrorCode.REQUEST_ERROR,
                                        "missing response data");
                            }
                        }
                    }
                }).executeAsync();
    }

    /**
     * Feed dialog parameters: message fills both caption and message, and description is a single
     * space rather than empty.
     */
    public void sendShareFeed(String name, String message,
            String link, String picUrl, final InvokeCallback callback) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", message);
        params.putString("message", message);
        params.putString("description", " ");
        params.putString("link", link);
        params.putString("picture", picUrl);
        publishDialogStory(params, callback);
    }

    public void publishDialogStory(Bundle params, final InvokeCallback callback) {
        fbPublishDialogStory(params, callback);
    }

    /**
     * Shows the feed dialog only while a token exists; success yields a map with the dialog's
     * "post_id" under "postId".
     */
    private void fbPublishDialogStory(Bundle params, final InvokeCallback callback) {
        if (!isLoggedin()) {
            callback.onError(FBErrorCode.REQUEST_ERROR, "");
            return;
        }
        WebDialog feedDialog = (new WebDialog.Builder(mActivity,
                "feed",
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                                resultMap.put("postId", postId);
                                callback.onSuccess(resultMap);
                            } else {
                                // User clicked the Cancel button

                                callback.onCancel();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button

                            callback.onCancel();
                        } else {
                            // Generic, ex: network error

                            callback.onError(FBErrorCode.REQUEST_ERROR, error.getMessage());
                        }
                    }
                })
                .build();
        feedDialog.show();
    }

    /**
     * Posts through publishStory2, so the Graph API is used after any needed permission request,
     * and the native waiting layer is closed on every outcome, including a refusal while another
     * story is parked.
     */
    public static void jniPublishStory2(final String name, final String message, final String link,
            final String picUrl) {

        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().publishStory2(name,
                        message,
                        link,
                        picUrl,
                        new InvokeCallback() {

                            @Override
                            public void onSuccess(Object msg) {
                                LogUtils.log("publishStory2 onSuccess");
                                nativeOnCloseWaitingLayerOnGLThread();
                            }

                            @Override
                            public void onError(int errorCode, String errExtra) {
                                LogUtils.log("publishStory2 onError");
                                nativeOnCloseWaitingLayerOnGLThread();
                            }

                            @Override
                            public void onCancel() {
                                LogUtils.log("publishStory2 onCancel");
                                nativeOnCloseWaitingLayerOnGLThread();
                            }
                        });
            }
        });
    }

    /********************************************
     * below is for jni
     ********************************************/
    public static void jniPublishOpenGraphStory(final String actionName, final String objName,
            final String title, final String desc, final String imageUrl, final String linkUrl,
            final boolean isSilence) {
        // Packs the open graph fields into a Bundle under the keys shown. The callbacks only log,
        // so the native side is not told the result.
        FacebookAPI4.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("publish open graph story : " + title);
                Bundle params = new Bundle();
                params.putString("actionName", actionName);
                params.putString("objName", objName);
                params.putString("title", title);
                params.putString("desc", desc);
                params.putString("imageUrl", imageUrl);
                params.putString("linkUrl", linkUrl);

                getInstance().publishOpenGraphStory(params,
                        new InvokeCallback() {

                            @Override
                            public void onSuccess(Object msg) {
                                LogUtils.log("publishStory onSuccess");
                            }

                            @Override
                            public void onError(int errorCode, String errExtra) {
                                LogUtils.log("publishStory onError");

                            }

                            @Override
                            public void onCancel() {
                                LogUtils.log("publishStory onCancel");

                            }
                        },
                        isSilence);
            }
        });
    }

    /**
     * Publish a simple story on current user's wall.
     */
    private void publishStory(String content, final InvokeCallback callback) {
        // Plain text story: content becomes both caption and message, with no link or picture.
        Bundle params = new Bundle();
        params.putString("caption", content);
        params.putString("message", content);
        params.putString("description", " ");
        publishStory(params, callback);
    }

    /**
     * Same parameter shape as sendShareFeed, but posted directly to me/feed through publishStory
     * instead of through the feed dialog.
     */
    public void publishStory2(String name, String message, String link, String picUrl,
            final InvokeCallback callback) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", message);
        params.putString("message", message);
        params.putString("description", " ");
        params.putString("link", link);
        params.putString("picture", picUrl);
        publishStory(params, callback);
    }

    /**
     * Request an open graph story; rejected while a reauthorization is pending.
     */
    public void publishOpenGraphStory(Bundle params, final InvokeCallback callback,
            boolean isSilence) {
        if (pendingPublishOpenGraphReauthorization) {
            callback.onError(FBErrorCode.SEND_IN_PROGRESS, "SEND_IN_PROGRESS");
            return;
        }
        fbPublishOpenGraphStory(params, callback, isSilence);
    }

    public void publishStory(Bundle params, final InvokeCallback callback) {
        // While a story is parked for reauthorization, a new one is refused so that the stored
        // params and callback are not overwritten.
        if (pendingPublishReauthorization) {
            callback.onError(FBErrorCode.SEND_IN_PROGRESS, "SEND_IN_PROGRESS");

            return;
        }
        fbPublishStory(params, callback);
    }

    // Open graph publishing does nothing in this build.
    private void fbPublishOpenGraphStory(Bundle params, final InvokeCallback callback, boolean isSilence) {
    }

    /**
     * Replays the parked story through fbPublishStory. If the permission was granted, the story is
     * posted; otherwise the parked state is cleared and a missing-permission error is reported.
     */
    private void rePublishStory() {
        fbPublishStory(tempPublishStoryParams, tempPublishStoryCallback);
    }

    /**
     * Replays the parked open graph request with its stored silence flag.
     */
    private void rePublishOpenGraphStory() {
        fbPublishOpenGraphStory(tempPublishOpenGraphStoryParams,
                tempPublishOpenGraphStoryCallback,
                tempPublishOpenGraphStoryIsSilence);
    }

    /**
     * Returns true when every element of subset is in superset, so an empty subset gives true.
     * Each contains call on a List superset is a linear scan.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    private void fbPublishStory(Bundle params, final InvokeCallback callback) {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // With no current token nothing is sent and the caller gets -30002.
        if (currentAccessToken == null) {
            callback.onError(FBErrorCode.REQUEST_ERROR, "");
        } else {
            // The token's permissions are copied into a new list before the subset check.
            List<String> permissions = new ArrayList<String>();
            //noinspection deprecation
            permissions.addAll(currentAccessToken.getPermissions());
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                // Parked params and callback mean this call is the replay after a permission
                // request. The permission is still missing, so the state is cleared and the parked
                // callback gets the error; this case ends both a declined and a failed request.
                if (tempPublishStoryParams != null && tempPublishStoryCallback != null) {
                    pendingPublishReauthorization = false;
                    tempPublishStoryParams = null;
                    tempPublishStoryCallback = null;
                    callback.onError(FBErrorCode.MISSING_PERMISSION, "");

                } else {
                    // First attempt without the permission: the story is parked and the permission
                    // requested, and the login callback in init later calls rePublishStory. Until
                    // then, publishStory refuses new stories.
                    pendingPublishReauthorization = true;
                    tempPublishStoryParams = params;
                    tempPublishStoryCallback = callback;
                    LoginManager.getInstance().logInWithPublishPermissions(mActivity, PERMISSIONS);
                }
            } else {
                // Permission present: any parked state is cleared before posting, so the login
                // callback cannot replay this story a second time.
                pendingPublishReauthorization = false;
                tempPublishStoryParams = null;
                tempPublishStoryCallback = null;
                GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            callback.onError(error.getErrorCode(), error.getErrorMessage());
                            return;
                        }
                        // Success reads the new post id from "id". A body without it goes to the
                        // JSON error branch, and any other exception, such as a null body, is
                        // reported as missing response data.
                        JSONObject json = response.getJSONObject();
                        try {
                            String postId = json.getString("id");
                            HashMap<String, Object> resultMap = new HashMap<String, Object>();
                            resultMap.put("postId", postId);
                            callback.onSuccess(resultMap);
                        } catch (JSONException e) {
                            Log.i(LOG_TAG, "JSON error " + e.getMessage());
                            callback.onError(FBErrorCode.JSON_ERROR,
                                    "JSON error " + e.getMessage());
                        } catch (Exception e) {
                            Log.i(LOG_TAG, "missing response data");
                            callback.onError(FBErrorCode.REQUEST_ERROR,
                                    "missing response data");
                        }
                    }
                };
                // Async POST of the Bundle to me/feed with the current token; the callback runs
                // when the task completes.
                GraphRequest request = new GraphRequest(currentAccessToken,
                        "me/feed",
                        params,
                        HttpMethod.POST,
                        requestCallback);
                GraphRequestAsyncTask requestTask = new GraphRequestAsyncTask(request);
                requestTask.execute();
            }
        }
    }
}
