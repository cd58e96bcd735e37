package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the dynamic-text server of the skin plugin (ngplugin), on 127.0.0.1. The hash
 * query GET /api/config?project=P&amp;... answers {"data":{"hash":H,"url":U}}, where H is the
 * SHA-1 of the texts of table P (so it changes when they change) and U serves those texts as
 * {"&lt;lang&gt;":{"&lt;string name&gt;":"text",...},...}. Point the plugin at it with the system
 * property ngplugin.text.server = {@link #base()}.
 */
public final class TextServer {
    private final HttpServer server;
    private final Map<String, JSONObject> tables = new ConcurrentHashMap<>();
    private final Map<String, Integer> downloadsOf = new ConcurrentHashMap<>();
    private volatile String downloadBase;
    private volatile boolean emptyHash;

    public TextServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/config", this::hash);
        server.createContext("/noahsdk/texts/", this::texts);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets one text of a table. */
    public synchronized void put(String project, String lang, String name, String text) throws Exception {
        JSONObject table = tables.computeIfAbsent(project, p -> new JSONObject());
        JSONObject texts = table.optJSONObject(lang);
        if (texts == null) {
            texts = new JSONObject();
            table.put(lang, texts);
        }
        texts.put(name, text);
    }

    /** How many times the texts of one table were downloaded. */
    public int downloads(String project) {
        return downloadsOf.getOrDefault(project, 0);
    }

    /** Hands out download addresses on this base (e.g. this server under another host name). */
    public void downloadsFrom(String base) {
        downloadBase = base;
    }

    /** Answers every later hash query with an empty hash. */
    public void answerEmptyHash() {
        emptyHash = true;
    }

    /** How many times the texts were downloaded. */
    public int downloads() {
        return downloadsOf.values().stream().mapToInt(Integer::intValue).sum();
    }

    private void hash(HttpExchange ex) throws IOException {
        String project = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("project=")) {
                project = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        JSONObject table = project == null ? null : tables.get(project);
        if (table == null) {
            reply(ex, 404, "{}");
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(table.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                hash.append(String.format("%02x", b));
            }
            String url = (downloadBase != null ? downloadBase : base()) + "/noahsdk/texts/" + project;
            JSONObject data = new JSONObject().put("hash", emptyHash ? "" : hash.toString()).put("url", url);
            reply(ex, 200, new JSONObject().put("data", data).toString());
        } catch (Exception e) {
            reply(ex, 500, "{}");
        }
    }

    private void texts(HttpExchange ex) throws IOException {
        String project = ex.getRequestURI().getPath().substring("/noahsdk/texts/".length());
        JSONObject table = tables.get(project);
        if (table == null) {
            reply(ex, 404, "{}");
            return;
        }
        downloadsOf.merge(project, 1, Integer::sum);
        reply(ex, 200, table.toString());
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
