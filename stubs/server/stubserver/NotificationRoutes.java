/*
 * Stand-in for the game server's remote notification route, which RemoteNotificationService polls
 * (StartupConfig ServerHost + RemoteNotificationServer):
 *
 *   GET  /notification/remote?mac=M&uuid=U   "c368" and the oldest message queued for device U,
 *                                            which is then gone; "c368" and EMPTY when none is
 *   POST /notification/remote?uuid=U         queues the body (UTF-8 text) for device U
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationRoutes {
    /** The app's RemoteNotificationEmptyString setting: "no message". */
    public static final String EMPTY = "none";

    private static final Map<String, Queue<String>> queued = new ConcurrentHashMap<String, Queue<String>>();

    static void register(HttpServer server) {
        server.createContext("/notification/remote", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String uuid = param(ex.getRequestURI().getRawQuery(), "uuid");
                if ("POST".equals(ex.getRequestMethod())) {
                    queue(uuid, new String(StubServer.body(ex), StandardCharsets.UTF_8));
                    StubServer.reply(ex, 200, "ok");
                    return;
                }
                Queue<String> q = queued.get(uuid);
                String message = q == null ? null : q.poll();
                StubServer.reply(ex, 200, "c368" + (message == null ? EMPTY : message));
            }
        });
    }

    /** Queues a message for the device with this uuid. */
    public static void queue(String uuid, String message) {
        queued.computeIfAbsent(uuid, k -> new ConcurrentLinkedQueue<String>()).add(message);
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }
}
