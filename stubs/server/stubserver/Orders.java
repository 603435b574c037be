/*
 * Part of the server stand-in (stubs/server): the payment server's order store. Orders live in
 * memory by id, each with its app, user, product, the session key the payment page was given and
 * its state; the apps and their secrets come from data/pmt/apps.properties.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Orders {
    private static Orders instance;

    private static final File APPS = new File("stubs/server/data/pmt/apps.properties");

    public static class Order {
        public final String id;
        public final String app;
        public final String user;
        public final String product;
        public final String session;
        /** created, then paid (or whatever the payment routes set). */
        public volatile String state = "created";
        /** The purchase that paid it, where the payment route keeps one. */
        public volatile String receipt;

        Order(String id, String app, String user, String product, String session) {
            this.id = id;
            this.app = app;
            this.user = user;
            this.product = product;
            this.session = session;
        }
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final AtomicInteger next = new AtomicInteger(1000);
    private final Properties secrets = new Properties();

    public static synchronized Orders getInstance() {
        if (instance == null) {
            instance = new Orders();
        }
        return instance;
    }

    private Orders() {
        try (InputStream in = new FileInputStream(APPS)) {
            secrets.load(in);
        } catch (IOException e) {
            System.err.println("Orders: no apps file " + APPS + ": " + e);
        }
    }

    /** The app's secret, or null for an app the stand-in does not know. */
    public String secret(String app) {
        return app == null ? null : secrets.getProperty(app);
    }

    /** A new order in state "created", with a fresh id and session key. */
    public Order create(String app, String user, String product) {
        String id = "HF" + next.getAndIncrement();
        Order o = new Order(id, app, user, product, UUID.randomUUID().toString().replace("-", ""));
        orders.put(id, o);
        return o;
    }

    public Order get(String id) {
        return id == null ? null : orders.get(id);
    }
}
