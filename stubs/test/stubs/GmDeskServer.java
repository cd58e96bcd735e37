package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the help-desk web server the GM bridge opens (GmSettings.HOST): on 127.0.0.1 it
 * serves the help-desk page to a request carrying a token (/gm/index.html?token=...), whose links
 * are the page's commands to the app, and it takes image uploads (POST /csa/upload/image, the image
 * as the body), keeps them and serves them back under /img/n.
 */
public final class GmDeskServer {
    private final HttpServer server;
    private final List<byte[]> images = new ArrayList<byte[]>();

    public GmDeskServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gm/index.html", this::page);
        server.createContext("/csa/upload/image", this::upload);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<byte[]> uploads() {
        return new ArrayList<byte[]>(images);
    }

    public void stop() {
        server.stop(0);
    }

    private void page(HttpExchange ex) throws IOException {
        String token = query(ex, "token");
        if (token == null || token.isEmpty()) {
            send(ex, 403, "text/plain", "no token".getBytes("UTF-8"));
            return;
        }
        String role = query(ex, "role_id");
        String html = "<html><head><title>Help desk</title><script>"
                + "var gm={onInfo:function(j){},onUpload:function(j){}};"
                + "function gmbridge_receive_message(m){}function gmbridge_set_role_id(r){}"
                + "</script></head><body><h1>Help desk" + (role == null ? "" : " for " + role) + "</h1>"
                + "<a href=\"" + url() + "/csa/info?callback=gm.onInfo\">device</a>"
                + "<a href=\"" + url() + "/csa/upload/image?callback=gm.onUpload\">attach image</a>"
                + "<input type=\"file\" accept=\"image/*\"></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            send(ex, 400, "text/plain", "empty".getBytes("UTF-8"));
            return;
        }
        int n;
        synchronized (this) {
            images.add(body);
            n = images.size();
        }
        send(ex, 200, "application/json", ("{\"code\":0,\"url\":\"" + url() + "/img/" + n + "\"}").getBytes("UTF-8"));
    }

    private void image(HttpExchange ex) throws IOException {
        byte[] img = null;
        try {
            int n = Integer.parseInt(ex.getRequestURI().getPath().substring("/img/".length()));
            synchronized (this) {
                img = images.get(n - 1);
            }
        } catch (RuntimeException e) {
        }
        if (img == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "image/jpeg", img);
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(key)) return URLDecoder.decode(kv.substring(i + 1), "UTF-8");
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
