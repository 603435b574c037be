/*
 * Stand-in for the game's servers, which no machine here has: one small HTTP server on
 * 127.0.0.1 that does the work of each route the app calls, from files in a folder and from the
 * state it keeps. The app's settings (res/values strings) point at it. The start command and the
 * tests that need it start it.
 *
 *   GET  /cdn/PATH   the resource CDN: files of cdnDir (config.txt, files/..., so/MD5)
 *   GET  /obb/NAME   the OBB expansion files of obbDir
 *   POST /dc         a data-collection event (one JSON object), kept
 *   GET  /dc         the kept events, one JSON object a line
 *   POST /android_log.php?...&file=NAME   a crash log, kept as a file (CrashRoutes)
 *   POST /pmt/...    the web payment (PmtRoutes, orders in Orders)
 *   /gsppay/..., /poseidon/...   the GSP payment server and web pages (PaymentRoutes)
 *   GET  /apk/NAME   the APK downloads of the self-update and the CN build (ApkRoutes)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int PORT = 18090;

    private static StubServer instance;

    private final HttpServer server;
    /** Folders the CDN and OBB routes serve; tests may point them elsewhere. */
    public volatile File cdnDir = new File("stubs/server/data/cdn");
    public volatile File obbDir = new File("stubs/server/data/obb");
    private final List<String> dcEvents = new CopyOnWriteArrayList<String>();

    /** Starts the server once; later calls answer the running one. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/cdn/", files("/cdn/", true));
        server.createContext("/obb/", files("/obb/", false));
        server.createContext("/dc", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if ("POST".equals(ex.getRequestMethod())) {
                    dcEvents.add(new String(body(ex), StandardCharsets.UTF_8).trim());
                    reply(ex, 200, "ok");
                } else {
                    reply(ex, 200, String.join("\n", dcEvents));
                }
            }
        });
        NotificationRoutes.register(server);
        CrashRoutes.register(server);
        GspRoutes.register(server);
        PmtRoutes.register(server);
        PaymentRoutes.register(server);
        ApkRoutes.register(server);
        server.start();
    }

    /** The data-collection events posted so far, one JSON object each. */
    public List<String> dcEvents() {
        return new ArrayList<String>(dcEvents);
    }

    private HttpHandler files(final String prefix, final boolean cdn) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath().substring(prefix.length());
                File root = cdn ? cdnDir : obbDir;
                File file = new File(root, path);
                if (path.contains("..") || !file.isFile()) {
                    reply(ex, 404, "not found: " + path);
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                ex.sendResponseHeaders(200, data.length);
                OutputStream out = ex.getResponseBody();
                out.write(data);
                out.close();
            }
        };
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on http://127.0.0.1:" + PORT);
    }
}
