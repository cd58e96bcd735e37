package stubs;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the live room-message service, on 127.0.0.1. HTTP GET {@link #addressUrl()} answers
 * {"code":"OK","data":{"addr_list":["127.0.0.1:port"]}}, the port of its WebSocket server, which
 * takes connections at /websocket and speaks the client's messages: "regist" (answered with code
 * OK, or NO_INFO without data), "sub"/"unsub" of groups (answered with the groups the connection
 * holds; NOT_REGIST before a regist) and "heartbeat" (not answered). Answers carry the request's
 * cmd and context. {@link #publish} sends a message to the subscribers of a group, {@link #kick}
 * sends {"cmd":"kick"}, {@link #drop} cuts every connection without a close handshake.
 */
public class RoomMsgServer extends WebSocketServer implements Closeable
{
    private final HttpServer http;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Set<String>> groups = new ConcurrentHashMap<WebSocket, Set<String>>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public RoomMsgServer() throws IOException, InterruptedException
    {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        if (!started.await(10, TimeUnit.SECONDS))
            throw new IOException("websocket server did not start");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v1/distroommsg/serviceip", exchange -> {
            byte[] body = ("{\"code\":\"OK\",\"data\":{\"addr_list\":[\"127.0.0.1:" + getPort() + "\"]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        http.start();
    }

    public String addressUrl()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/distroommsg/serviceip";
    }

    /** Every message the clients sent, in order. */
    public List<String> received()
    {
        synchronized (received)
        {
            return new ArrayList<String>(received);
        }
    }

    /** Sends {"cmd":"msg","group":group,"data":data} to each subscriber of the group; returns how many. */
    public int publish(String group, JSONObject data) throws JSONException
    {
        String msg = new JSONObject().put("cmd", "msg").put("group", group).put("data", data).toString();
        int count = 0;
        for (Map.Entry<WebSocket, Set<String>> e : groups.entrySet())
            if (e.getValue().contains(group))
            {
                e.getKey().send(msg);
                count++;
            }
        return count;
    }

    public void kick()
    {
        for (WebSocket conn : getConnections())
            conn.send("{\"cmd\":\"kick\"}");
    }

    public void drop()
    {
        for (WebSocket conn : getConnections())
            conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "connection lost");
    }

    @Override
    public void close() throws IOException
    {
        http.stop(0);
        try
        {
            stop(1000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart()
    {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
        if (!"/websocket".equals(handshake.getResourceDescriptor()))
            conn.close(CloseFrame.POLICY_VALIDATION, "no such resource");
    }

    @Override
    public void onMessage(WebSocket conn, String message)
    {
        received.add(message);
        try
        {
            JSONObject in = new JSONObject(message);
            String cmd = in.optString("cmd");
            if (cmd.equals("heartbeat"))
                return;
            JSONObject out = new JSONObject().put("cmd", cmd);
            if (in.has("context"))
                out.put("context", in.get("context"));
            Set<String> held = groups.get(conn);
            if (cmd.equals("regist"))
            {
                if (in.optJSONObject("data") == null)
                    out.put("code", "NO_INFO");
                else
                {
                    groups.putIfAbsent(conn, Collections.synchronizedSet(new LinkedHashSet<String>()));
                    out.put("code", "OK");
                }
            }
            else if (cmd.equals("sub") || cmd.equals("unsub"))
            {
                if (held == null)
                    out.put("code", "NOT_REGIST");
                else
                {
                    JSONArray asked = in.getJSONObject("data").getJSONArray("groups");
                    for (int i = 0; i < asked.length(); i++)
                        if (cmd.equals("sub"))
                            held.add(asked.getString(i));
                        else
                            held.remove(asked.getString(i));
                    out.put("code", "OK").put("data", new JSONObject().put("groups", new JSONArray(held)));
                }
            }
            else
                out.put("code", "UNKNOWN_CMD");
            conn.send(out.toString());
        }
        catch (JSONException e)
        {
            conn.send("{\"code\":\"BAD_JSON\"}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote)
    {
        groups.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex)
    {
    }
}
