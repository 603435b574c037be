/*
 * Part of the server stand-in (stubs/server): the GSP payment server and the Poseidon web payment,
 * with their orders in Orders. The apps and their secrets are those of data/gsp/apps.properties.
 *
 *   POST /gsppay/userpayment/53/1/init/APP/USER   form product_id, ...: a new order of the product
 *                                                 for the user; {"result":"success","order_id":..}
 *   POST /gsppay/userpayment/53/1/pay/APP/USER    form order_id, purchase_data (Play's purchase
 *        JSON), purchase_signature (the billing stand-in signs nothing, so it is not checked), a:
 *        the purchase must be paid, of the order's product and name the order (obfuscatedAccountId);
 *        the order becomes paid. The same purchase confirmed again (a repair) answers success again.
 *   GET  /gsppay/track/APP?QUERY                  a tracking hit, kept
 *   GET  /gsppay/view/tw_m.jsp, tw_m_mycard.jsp, pay_center.jsp ?app_id=&user_id=&...  the GASH,
 *        MyCard and payment-center pages; GET /poseidon/ajax_pay/index/APP/?user_id=&item_id=&...
 *        the Poseidon top-up page. Each makes an order and links to pay and cancel beside it:
 *   GET  .../pay?order_id=, .../cancel?order_id=  pay leaves the order unpaid (no money moves
 *        here; only the tests' TopUpControl makes pay pay it), cancel cancels it; redirects to
 *        .../pay_result?app_id=&user_id=&order_id=&result=failed|success|cancel&sign=, the sign the
 *        MD5 of app + user + order + result + the app's secret
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentRoutes {
    private static final Pattern API = Pattern.compile("/gsppay/userpayment/53/1/(init|pay)/([^/]+)/([^/]+)");
    private static final Pattern POSEIDON = Pattern.compile("/poseidon/ajax_pay/index/([^/]+)/");
    /** The web pages of the payment host and the product their orders are of. */
    private static final Map<String, String> PAGES = new HashMap<String, String>();
    private static final List<String> tracks = new CopyOnWriteArrayList<String>();
    private static final AtomicInteger outage = new AtomicInteger();
    /** Whether pay on a top-up page pays the order: set by the tests' TopUpControl alone. */
    static volatile boolean sPaid = false;

    static {
        PAGES.put("tw_m.jsp", "gash");
        PAGES.put("tw_m_mycard.jsp", "mycard");
        PAGES.put("pay_center.jsp", "paycenter");
    }

    static void register(HttpServer server) throws IOException {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (JSONException e) {
                    StubServer.reply(ex, 500, e.toString());
                }
            }
        };
        server.createContext("/gsppay/", handler);
        server.createContext("/poseidon/", handler);
    }

    /** The tracking hits so far, each its query. */
    public static List<String> tracks() {
        return new ArrayList<String>(tracks);
    }

    /** The next n confirms are answered 503, as by a server that is down. */
    public static void outage(int n) {
        outage.set(n);
    }

    private static void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = GspRoutes.form(ex.getRequestURI().getRawQuery());
        Matcher api = API.matcher(path);
        Matcher poseidon = POSEIDON.matcher(path);
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        String last = path.substring(dir.length());
        if (api.matches()) {
            Map<String, String> p = GspRoutes.form(new String(StubServer.body(ex), StandardCharsets.UTF_8));
            if ("pay".equals(api.group(1)) && outage.get() > 0) {
                outage.decrementAndGet();
                StubServer.reply(ex, 503, "server down");
            } else {
                StubServer.reply(ex, 200, ("init".equals(api.group(1)) ? init(api.group(2), api.group(3), p)
                        : confirm(api.group(2), api.group(3), p)).toString());
            }
        } else if (path.startsWith("/gsppay/track/")) {
            tracks.add(ex.getRequestURI().getRawQuery());
            StubServer.reply(ex, 200, "ok");
        } else if (last.equals("pay") || last.equals("cancel")) {
            close(ex, dir, last.equals("pay"), Orders.getInstance().get(q.get("order_id")));
        } else if (last.equals("pay_result")) {
            StubServer.reply(ex, 200, "<html><body><p>Payment " + q.get("result") + "</p></body></html>");
        } else if (PAGES.containsKey(last)) {
            page(ex, q.get("app_id"), q.get("user_id"), PAGES.get(last));
        } else if (poseidon.matches()) {
            page(ex, poseidon.group(1), q.get("user_id"), q.get("item_id"));
        } else {
            StubServer.reply(ex, 404, "no such page: " + path);
        }
    }

    private static JSONObject init(String app, String user, Map<String, String> p) throws JSONException {
        String product = p.get("product_id");
        if (GspRoutes.secret(app) == null || product == null || product.isEmpty()) {
            return new JSONObject().put("result", "failed").put("msg", "unknown app or no product");
        }
        return new JSONObject().put("result", "success").put("order_id", Orders.getInstance().create(app, user, product).id);
    }

    private static synchronized JSONObject confirm(String app, String user, Map<String, String> p) throws JSONException {
        Orders.Order o = Orders.getInstance().get(p.get("order_id"));
        JSONObject data;
        try {
            data = new JSONObject(p.get("purchase_data"));
        } catch (Exception e) {
            data = new JSONObject();
        }
        String token = data.optString("purchaseToken");
        String refused = null;
        if (o == null || !o.app.equals(app) || !o.user.equals(user)) {
            refused = "no such order";
        } else if (!o.product.equals(data.optString("productId")) || !o.id.equals(data.optString("obfuscatedAccountId"))) {
            refused = "the purchase is not of this order";
        } else if (data.optInt("purchaseState") != 1) {
            refused = "the purchase is not paid";
        } else if ("paid".equals(o.state) && !token.equals(o.receipt)) {
            refused = "the order is paid by another purchase";
        }
        if (refused != null) {
            return new JSONObject().put("result", "failed").put("msg", refused);
        }
        o.state = "paid";
        o.receipt = token;
        return new JSONObject().put("result", "success").put("order_id", o.id);
    }

    /** A payment page: a new order of product, with its pay and cancel links. */
    private static void page(HttpExchange ex, String app, String user, String product) throws IOException {
        if (GspRoutes.secret(app) == null || user == null || user.isEmpty() || product == null) {
            StubServer.reply(ex, 400, "unknown app, or no user or product");
            return;
        }
        Orders.Order o = Orders.getInstance().create(app, user, product);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        StubServer.reply(ex, 200, "<html><body><h1>Top-up: " + product + "</h1><p>Order " + o.id + " for " + user
                + "</p><a id=\"pay\" href=\"pay?order_id=" + o.id + "\">Pay</a> <a id=\"cancel\" href=\"cancel?order_id="
                + o.id + "\">Cancel</a></body></html>");
    }

    /** Closes an open order, unpaid (or paid, see sPaid) or canceled, and sends the page to its signed result. */
    private static void close(HttpExchange ex, String dir, boolean pay, Orders.Order o) throws IOException {
        String result = !pay ? "cancel" : sPaid ? "success" : "failed";
        synchronized (PaymentRoutes.class) {
            if (o == null || !"created".equals(o.state)) {
                StubServer.reply(ex, 409, "no open order");
                return;
            }
            o.state = !pay ? "canceled" : sPaid ? "paid" : "unpaid";
        }
        ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + dir
                + "pay_result?app_id=" + URLEncoder.encode(o.app, "UTF-8") + "&user_id=" + URLEncoder.encode(o.user, "UTF-8")
                + "&order_id=" + o.id + "&result=" + result
                + "&sign=" + GspRoutes.md5(o.app + o.user + o.id + result + GspRoutes.secret(o.app)));
        StubServer.reply(ex, 302, "");
    }
}
