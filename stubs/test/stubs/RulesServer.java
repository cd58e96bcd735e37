package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the text review SDK's rules server (not to be had): serves each game's review rules
 * at GET /v1/rules?game_id=ID on 127.0.0.1, to a request signed with the game's secret key
 * (X-Sign: hex HMAC-SHA256 of the game id); 403 for a bad signature, 404 for an unknown game.
 */
public class RulesServer
{
    private final HttpServer server;
    private final Map<String, String[]> games = new HashMap<String, String[]>();

    public RulesServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/rules", this::handle);
        server.start();
    }

    /** Serves rulesJson to the game, for requests signed with secretKey. */
    public synchronized RulesServer addGame(String gameId, String secretKey, String rulesJson)
    {
        games.put(gameId, new String[]{secretKey, rulesJson});
        return this;
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String query = exchange.getRequestURI().getQuery();
        String gameId = query != null && query.startsWith("game_id=") ? query.substring(8) : "";
        String[] game;
        synchronized (this)
        {
            game = games.get(gameId);
        }
        int status = 200;
        String body = "";
        if (game == null)
            status = 404;
        else if (!sign(game[0], gameId).equals(exchange.getRequestHeaders().getFirst("X-Sign")))
            status = 403;
        else
            body = game[1];
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static String sign(String key, String text)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
