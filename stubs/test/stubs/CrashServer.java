package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the crash-report server: takes the crash kit's multipart uploads (the cfg fields and
 * the "zipfile" part) on 127.0.0.1 and keeps each one. An upload is accepted (200) when it names
 * its project and appkey and the zip matches its zip_md5 field; otherwise it is refused (400) and
 * not kept.
 */
public class CrashServer
{
    /** One upload: the form fields and the zip's bytes. */
    public static class Upload
    {
        public final Map<String, String> fields = new HashMap<String, String>();
        public byte[] zip;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer server;
    private final List<Upload> uploads = new ArrayList<Upload>();

    public CrashServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public synchronized List<Upload> uploads()
    {
        return new ArrayList<Upload>(uploads);
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Upload upload = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody())
        {
            byte[] body = in.readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary="))
                upload = parse(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8));
        }
        boolean ok = upload != null && upload.zip != null && !isEmpty(upload.fields.get("project"))
                && !isEmpty(upload.fields.get("appkey")) && md5(upload.zip).equals(upload.fields.get("zip_md5"));
        if (ok)
        {
            synchronized (this)
            {
                uploads.add(upload);
            }
        }
        byte[] answer = (ok ? "ok" : "refused").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(answer);
        }
    }

    /** Splits the body at the boundary; each part is headers, a blank line, then its data. */
    private static Upload parse(byte[] body, byte[] boundary)
    {
        Upload upload = new Upload();
        int at = indexOf(body, boundary, 0);
        while (at >= 0)
        {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0)
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headersEnd < 0 || headersEnd > next)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find())
            {
                if (headers.contains("filename="))
                    upload.zip = data;
                else
                    upload.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return upload;
    }

    private static int indexOf(byte[] data, byte[] part, int from)
    {
        outer:
        for (int i = from; i <= data.length - part.length; i++)
        {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    private static String md5(byte[] data)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
