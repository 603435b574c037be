package com.misarel.poseidon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP for the SDK parts, on one shared OkHttp client (init).
 */
public class HttpUtils {
    private static OkHttpClient mClient = null;

    /**
     * Reports a download's progress: current and total bytes; the last call has current == total.
     */
    public interface ProgressListener {
        void update(long current, long total);
    }

    public static synchronized void init() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    private static OkHttpClient client() {
        init();
        return mClient;
    }

    private static ResponseBody checked(Response response, String url) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response.body();
    }

    /**
     * The body of a GET as text; timeoutMillis, when above 0, bounds the whole call.
     */
    public static String stringFromUrl(String url, int timeoutMillis) throws IOException {
        OkHttpClient c = timeoutMillis <= 0 ? client()
                : client().newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build();
        Response response = c.newCall(new Request.Builder().url(url).build()).execute();
        try {
            return checked(response, url).string();
        } finally {
            response.close();
        }
    }

    /**
     * POSTs data and answers the reply's body as text.
     */
    public static String stringFromPost(String url, byte[] data) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        Response response = client().newCall(new Request.Builder().url(url).post(body).build()).execute();
        try {
            return checked(response, url).string();
        } finally {
            response.close();
        }
    }

    /**
     * Downloads url to filePath, reporting progress to listener; a failed download leaves no file.
     */
    public static void downloadFromUrl(String url, String filePath, ProgressListener listener) throws IOException {
        Response response = client().newCall(new Request.Builder().url(url).build()).execute();
        File file = new File(filePath);
        try {
            ResponseBody body = checked(response, url);
            long total = body.contentLength();
            long current = 0;
            byte[] buf = new byte[8192];
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    current += n;
                    if (listener != null && current < total) listener.update(current, total);
                }
            } finally {
                out.close();
            }
            if (listener != null) listener.update(current, current);
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            response.close();
        }
    }

    /**
     * A client on the shared one's pool: connect and read timeouts in milliseconds (negative keeps
     * the shared client's), retry whether a failed connection is tried again.
     */
    public static OkHttpClient getHttpClient(int connectTimeoutMillis, int readTimeoutMillis, boolean retry) {
        OkHttpClient.Builder b = client().newBuilder().retryOnConnectionFailure(retry);
        if (connectTimeoutMillis >= 0) {
            b.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        if (readTimeoutMillis >= 0) {
            b.readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        return b.build();
    }
}
