package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the order server the in-game SDK's JfGas places orders on: a small HTTP server on
 * 127.0.0.1 that keeps orders in memory. /order/create (form POST) takes an order of a signed-in
 * account (uid and session given) and answers {"code":0,"order_id"}: the game's id, else a new one.
 */
public final class OrderServer {
    private final HttpServer server;
    private final Map<String, Map<String, String>> orders = new HashMap<>();

    public OrderServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order/create", this::handle);
        server.start();
    }

    /** The base URL to give the SDK as its JF_GAS_URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields the order was placed with, or null. */
    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    private synchronized JSONObject create(Map<String, String> form) throws Exception {
        if (form.getOrDefault("uid", "").isEmpty() || form.getOrDefault("session", "").isEmpty()) {
            return new JSONObject().put("code", 401).put("message", "not logged in");
        }
        String id = form.getOrDefault("order_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        orders.put(id, form);
        return new JSONObject().put("code", 0).put("order_id", id);
    }

    private void handle(HttpExchange ex) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : buf.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = create(form).toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.close();
        }
    }
}
