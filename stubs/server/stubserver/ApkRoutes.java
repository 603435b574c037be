/*
 * Stand-in for the APK download host of the self-update and of the CN build: GET /apk/NAME serves
 * the file NAME of dir (a small placeholder APK) and keeps the name of each request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ApkRoutes {
    /** The folder the APKs are served from; tests may point it elsewhere. */
    public static volatile File dir = new File("stubs/server/data/apk");
    /** While set, a download sends the first half of its file and waits for this before the rest. */
    public static volatile CountDownLatch hold = null;
    private static final List<String> requests = new CopyOnWriteArrayList<String>();

    static void register(HttpServer server) {
        server.createContext("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring("/apk/".length());
                requests.add(name);
                File file = new File(dir, name);
                if (name.contains("/") || name.contains("..") || !file.isFile()) {
                    StubServer.reply(ex, 404, "not found: " + name);
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                ex.sendResponseHeaders(200, data.length);
                OutputStream out = ex.getResponseBody();
                CountDownLatch wait = hold;
                int half = wait == null ? 0 : data.length / 2;
                out.write(data, 0, half);
                out.flush();
                try {
                    if (wait != null) {
                        wait.await(60, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                out.write(data, half, data.length - half);
                out.close();
            }
        });
    }

    /** The names requested so far, in order. */
    public static List<String> requests() {
        return new ArrayList<String>(requests);
    }
}
