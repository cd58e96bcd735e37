package com.netease.ntunisdk.base;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The order server's client: createOrder places the signed-in account's order on the order server
 * (base URL in the {@value #URL_PROP} setting; the channel's getJfPaylMap adds its fields), which
 * gives the order its id (one the game gave is kept); then the channel's checkOrder pays it and
 * reports through checkOrderDone. An order the server does not take ends with status 3.
 */
public class JfGas {
    private static final String TAG = "UniSDK JfGas";
    public static final String URL_PROP = "JF_GAS_URL";

    private final SdkBase sdk;

    public JfGas(SdkBase sdk) {
        this.sdk = sdk;
    }

    /** listener, when given, hears of the order once it has its id, before the channel pays it. */
    public void createOrder(final OrderInfo info, final OnOrderCheckListener listener) {
        // Fields go out in the order they are put. The channel's fields come last and replace any
        // base field of the same name.
        final Map<String, String> form = new LinkedHashMap<String, String>();
        // A null value is sent as an empty field (see post).
        form.put("order_id", info.getOrderId());
        form.put("product_id", info.getProductId());
        form.put("count", String.valueOf(info.getCount()));
        form.put("price", String.valueOf(info.getProductCurrentPrice()));
        form.put("currency", info.getOrderCurrency());
        form.put("game_id", sdk.getPropStr("JF_GAMEID"));
        form.put("channel", sdk.getAppChannel());
        form.put("uid", sdk.getLoginUid());
        form.put("session", sdk.getLoginSession());
        form.putAll(sdk.getJfPaylMap(info));
        // Fields and the URL are read on the calling thread, before the request thread starts.
        final String url = sdk.getPropStr(URL_PROP) + "/order/create";
        // The result, the listener and the channel's checkOrder all run on the main thread,
        // whichever thread called createOrder.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // post catches every Exception, so an answer always comes back, even when the
                // request fails.
                final JSONObject answer = post(url, form);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than 0 fails the order with status 3 and the answer's
                        // message. That includes a missing code and -1 from a failed request.
                        if (answer.optInt("code", -1) != 0) {
                            info.setOrderStatus(3);
                            info.setOrderErrReason(answer.optString("message"));
                            sdk.checkOrderDone(info);
                            return;
                        }
                        // The id always comes from the answer. A code-0 answer without order_id
                        // sets an empty id.
                        info.setOrderId(answer.optString("order_id"));
                        if (listener != null) {
                            listener.orderCheckDone(info);
                        }
                        sdk.checkOrder(info);
                    }
                });
            }
        }).start();
    }

    /** Form POST; the JSON answer, or code -1 with the error as message when there is none. */
    private static JSONObject post(String url, Map<String, String> form) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                // Pairs are joined with &, key and value URL-encoded in UTF-8, and null values
                // sent empty. For example, count 2 and currency null give "count=2&currency=".
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read over 10 s ends as code -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read, so the server's JSON error body
            // still reaches the caller. A body that is not JSON fails parsing and gives code -1.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // A null stream reads nothing. The empty text then fails JSON parsing, which gives
            // code -1.
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            conn.disconnect();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "create order failed: " + e);
            JSONObject failed = new JSONObject();
            try {
                // String.valueOf keeps the message key present even when the exception has no
                // message; it then holds "null".
                failed.put("code", -1).put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            return failed;
        }
    }
}
