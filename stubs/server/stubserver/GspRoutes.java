/*
 * Stand-in for the GSP platform's servers, part of StubServer. The apps it knows and their secret
 * keys are in data/gsp/apps.properties; each request is checked with its app's secret as the app
 * signs it.
 *
 *   POST   /gsp/v1/app_APP/user_USER/token   keeps the push token user_token for the user; params
 *   DELETE /gsp/v1/app_APP/user_USER/token   (form, or query for DELETE) signed with "sign", the
 *                                            MD5 of random + the other params as k=v sorted by key
 *                                            and joined by "&" + secret; answers {"result":...}
 *   POST   /gsp/gcn/l      GCN polling: a (app), t, u (user), s (first 10 hex of MD5(a+t+u+secret));
 *                          answers the messages queued for the user as a JSON array, then drops them
 *   POST   /gsp/gcn/send   queues a message: a, u, message, id, nid
 *   POST   /gsp/dc         a data-collection point (form), kept
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GspRoutes {
    private static final Pattern TOKEN = Pattern.compile("/gsp/v1/app_([^/]+)/user_([^/]+)/token");
    private static final Properties apps = new Properties();
    /** Push tokens by "app/user". */
    private static final Map<String, Set<String>> tokens = new HashMap<String, Set<String>>();
    /** GCN messages waiting by "app/user". */
    private static final Map<String, JSONArray> queued = new HashMap<String, JSONArray>();
    private static final List<Map<String, String>> dcPoints = new ArrayList<Map<String, String>>();
    private static final AtomicInteger outage = new AtomicInteger();

    static void register(HttpServer server) throws IOException {
        InputStream in = new FileInputStream("stubs/server/data/gsp/apps.properties");
        try {
            apps.load(in);
        } finally {
            in.close();
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                try {
                    if (path.startsWith("/gsp/gcn/")) {
                        gcn(ex);
                    } else if (path.equals("/gsp/dc")) {
                        synchronized (dcPoints) {
                            dcPoints.add(form(new String(StubServer.body(ex), StandardCharsets.UTF_8)));
                        }
                        StubServer.reply(ex, 200, "ok");
                    } else {
                        token(ex);
                    }
                } catch (JSONException e) {
                    StubServer.reply(ex, 500, e.toString());
                }
            }
        };
        server.createContext("/gsp/", handler);
    }

    /** The push tokens kept for the user of app. */
    public static synchronized Set<String> tokens(String app, String user) {
        Set<String> t = tokens.get(app + "/" + user);
        return t == null ? new TreeSet<String>() : new TreeSet<String>(t);
    }

    /** The data-collection points posted so far. */
    public static List<Map<String, String>> dcPoints() {
        synchronized (dcPoints) {
            return new ArrayList<Map<String, String>>(dcPoints);
        }
    }

    /** The next n token requests are answered 503, as by a server that is down. */
    public static void outage(int n) {
        outage.set(n);
    }

    /** Token requests still to be refused by outage. */
    public static int outageLeft() {
        return outage.get();
    }

    private static synchronized void token(HttpExchange ex) throws IOException, JSONException {
        Matcher m = TOKEN.matcher(ex.getRequestURI().getPath());
        boolean delete = "DELETE".equals(ex.getRequestMethod());
        Map<String, String> p = form(delete ? ex.getRequestURI().getRawQuery()
                : new String(StubServer.body(ex), StandardCharsets.UTF_8));
        if (outage.get() > 0) {
            outage.decrementAndGet();
            answer(ex, 503, "server down");
            return;
        }
        if (!m.matches() || !(delete || "POST".equals(ex.getRequestMethod()))) {
            answer(ex, 404, "no such route");
            return;
        }
        String secret = apps.getProperty(m.group(1));
        String sign = p.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (secret == null || sign == null || !sign.equals(md5(p.get("random") + text + secret))) {
            answer(ex, 403, "bad app or sign");
            return;
        }
        String user = m.group(1) + "/" + m.group(2);
        String token = p.get("user_token");
        if (token == null || token.isEmpty()) {
            answer(ex, 400, "user_token required");
            return;
        }
        if (delete) {
            if (tokens.containsKey(user)) {
                tokens.get(user).remove(token);
            }
        } else {
            if (!tokens.containsKey(user)) {
                tokens.put(user, new TreeSet<String>());
            }
            tokens.get(user).add(token);
        }
        answer(ex, 200, null);
    }

    private static synchronized void gcn(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> p = form(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        String app = p.get("a");
        String key = app + "/" + p.get("u");
        if (path.equals("/gsp/gcn/send")) {
            JSONArray list = queued.containsKey(key) ? queued.get(key) : new JSONArray();
            list.put(new JSONObject().put("message", p.get("message"))
                    .put("id", p.containsKey("id") ? p.get("id") : "").put("nid", p.containsKey("nid") ? p.get("nid") : "0"));
            queued.put(key, list);
            StubServer.reply(ex, 200, "queued");
            return;
        }
        String secret = app == null ? null : apps.getProperty(app);
        String s = p.get("s");
        if (!path.equals("/gsp/gcn/l") || secret == null || s == null
                || !md5(app + p.get("t") + p.get("u") + secret).startsWith(s) || s.length() != 10) {
            StubServer.reply(ex, 403, "bad app or sign");
            return;
        }
        JSONArray list = queued.remove(key);
        StubServer.reply(ex, 200, list == null ? "[]" : list.toString());
    }

    private static void answer(HttpExchange ex, int code, String error) throws IOException, JSONException {
        JSONObject o = new JSONObject().put("result", error == null ? "success" : "failed");
        if (error != null) {
            o.put("msg", error);
        }
        StubServer.reply(ex, code, o.toString());
    }

    /** The secret of app, or null for an app the platform does not know. */
    static String secret(String app) {
        return app == null ? null : apps.getProperty(app);
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
