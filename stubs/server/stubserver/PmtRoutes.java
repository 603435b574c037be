/*
 * Part of the server stand-in (stubs/server): the web payment's order-info route.
 *
 *   POST /pmt/orderinfo?app=APP   body: the form session_key, order_id, random, DES-encrypted with
 *                                 the app's secret and Base64 (as the app's SecretUtils does);
 *                                 answers {"order_id":..,"state":..} encrypted the same way, the
 *                                 state "none" when no order of that app and session has the id.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PmtRoutes {

    public static void register(HttpServer server) {
        server.createContext("/pmt/orderinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Orders orders = Orders.getInstance();
                Map<String, String> query = GspRoutes.form(ex.getRequestURI().getRawQuery());
                String secret = orders.secret(query.get("app"));
                if (secret == null) {
                    StubServer.reply(ex, 404, "unknown app");
                    return;
                }
                Map<String, String> in;
                try {
                    in = GspRoutes.form(crypt(Cipher.DECRYPT_MODE, secret, StubServer.body(ex)));
                } catch (Exception e) {
                    StubServer.reply(ex, 400, "bad form: " + e);
                    return;
                }
                String id = in.get("order_id");
                Orders.Order o = orders.get(id);
                boolean mine = o != null && o.app.equals(query.get("app")) && o.session.equals(in.get("session_key"));
                String answer = "{\"order_id\":\"" + id + "\",\"state\":\"" + (mine ? o.state : "none") + "\"}";
                try {
                    StubServer.reply(ex, 200, crypt(Cipher.ENCRYPT_MODE, secret, answer.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    StubServer.reply(ex, 500, e.toString());
                }
            }
        });
    }

    /** DES-CBC, PKCS#5/7 padding, key and IV the secret's first eight bytes; Base64 outside. */
    static String crypt(int mode, String secret, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(c.doFinal(data));
        }
        String text = new String(data, StandardCharsets.US_ASCII).trim();
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
