package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetSocketAddress;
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
            AccountServer.sendJson(ex, create(AccountServer.readForm(ex)));
        } catch (Exception e) {
            ex.close();
        }
    }
}
