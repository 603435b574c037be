/*
 * Stand-in for the crash log server: POST /android_log.php?project=..&android=..&version=..&file=NAME
 * keeps the body as the file NAME in dir (a later upload of the same name replaces it) and the
 * query of each upload; GET lists the uploads, one "NAME QUERY" a line.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashRoutes {
    /** Where the uploaded crash logs are kept; tests may point it elsewhere. */
    public static volatile File dir = new File("target/server/crashlogs");
    private static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<Map<String, String>>();

    static void register(HttpServer server) {
        server.createContext("/android_log.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (!"POST".equals(ex.getRequestMethod())) {
                    StringBuilder list = new StringBuilder();
                    for (Map<String, String> q : uploads) {
                        list.append(q.get("file")).append(' ').append(q).append('\n');
                    }
                    StubServer.reply(ex, 200, list.toString());
                    return;
                }
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                String name = query.get("file");
                if (name == null || name.isEmpty() || name.contains("/") || name.contains("..")) {
                    StubServer.reply(ex, 400, "bad file name");
                    return;
                }
                dir.mkdirs();
                Files.write(new File(dir, name).toPath(), StubServer.body(ex));
                uploads.add(query);
                StubServer.reply(ex, 200, "ok");
            }
        });
    }

    /** The query of each upload so far, in the order they came. */
    public static List<Map<String, String>> uploads() {
        return new ArrayList<Map<String, String>>(uploads);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }
}
