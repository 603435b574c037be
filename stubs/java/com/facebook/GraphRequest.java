/*
 * Stand-in for the Facebook SDK's GraphRequest: the Graph API of the local account (LocalAccount),
 * written from the app's calls. "me" answers the account's id, name and picture; a post to
 * "me/feed" or "me/photos" needs the token's publish_actions permission and answers the id of the
 * new post.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.internal.LocalAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * A post of the photo to the user's photos (graphPath null: "me/photos").
     */
    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath,
            Bitmap image, String caption, Bundle params, Callback callback) {
        // The image argument goes nowhere: the Facebook SDK sends the bitmap as the picture
        // parameter, but this stub puts only the caption and params into the request.
        Bundle parameters = params != null ? new Bundle(params) : new Bundle();
        parameters.putString("caption", caption);
        return new GraphRequest(accessToken, graphPath != null ? graphPath : "me/photos",
                parameters, HttpMethod.POST, callback);
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.execute();
        return task;
    }

    GraphResponse executeAndWait() {
        LocalAccount account = LocalAccount.get();
        try {
            // The parameters, fields among them, are ignored, so "me" always answers id, name and
            // picture, where the Graph API returns the fields asked for.
            if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
                JSONObject picture = new JSONObject().put("data",
                        new JSONObject().put("url", account.picture));
                return new GraphResponse(new JSONObject().put("id", account.id)
                        .put("name", account.name).put("picture", picture), null);
            }
            if (("me/feed".equals(graphPath) || "me/photos".equals(graphPath))
                    && httpMethod == HttpMethod.POST) {
                if (!accessToken.getPermissions().contains("publish_actions")) {
                    return new GraphResponse(null, new FacebookRequestError(200,
                            "Posting needs the publish_actions permission"));
                }
                String id = account.issueId();
                Log.i(TAG, "posted " + id + " to " + graphPath + ": " + parameters);
                return new GraphResponse(new JSONObject().put("id", id), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(null, new FacebookRequestError(803,
                "Unknown path " + httpMethod + " " + graphPath));
    }
}
