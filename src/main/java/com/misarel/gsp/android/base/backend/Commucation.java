package com.misarel.gsp.android.base.backend;

import com.misarel.gsp.android.base.crypto.SecretUtils;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Signed requests to the GSP REST server. Each request carries its params plus "sign", the MD5 of
 * random + the params as k=v sorted by key and joined by "&" + the app's secret key. The server
 * answers a JSON object whose "result" is "success"; any other answer throws.
 */
public class Commucation {

    /**
     * POSTs the signed params to url as a form; jsonBody is false at the one caller and not read.
     */
    public static JSONObject doPostRequest(String url, Map<String, String> params, String appKey,
                                           String random, boolean jsonBody) throws GspException, JSONException {
        Map<String, String> signed = sign(params, appKey, random);
        Request.Builder request = new Request.Builder().url(url);
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        request.post(form.build());
        return answer(request.build());
    }

    /**
     * DELETE of url with the signed params in its query.
     */
    public static JSONObject doDeleteRequest(String url, Map<String, String> params, String appKey,
                                             String random) throws GspException, JSONException {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : sign(params, appKey, random).entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new GspException("encoding", e);
        }
        return answer(new Request.Builder().url(url + query).delete().build());
    }

    private static Map<String, String> sign(Map<String, String> params, String appKey, String random) {
        TreeMap<String, String> signed = new TreeMap<String, String>();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            signed.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        signed.put("sign", SecretUtils.getMD5Str(random + text + appKey));
        return signed;
    }

    private static JSONObject answer(Request request) throws GspException, JSONException {
        String body;
        try {
            body = HttpUtils.execute(request);
        } catch (IOException e) {
            throw new GspException("GSP request failed: " + request.method() + " " + request.url(), e);
        }
        JSONObject json = new JSONObject(body);
        if (!"success".equals(json.optString("result"))) {
            throw new GspException("GSP request refused: " + body);
        }
        return json;
    }
}
