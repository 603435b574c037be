package com.misarel.gsp.android.utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP of the GSP modules.
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs params as a form and answers the reply's body; a reply other than 2xx throws.
     */
    public static String stringFromPost(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    /** Runs request and answers the reply's body; a reply other than 2xx throws. */
    public static String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url() + ": " + body);
            }
            return body;
        } finally {
            response.close();
        }
    }
}
