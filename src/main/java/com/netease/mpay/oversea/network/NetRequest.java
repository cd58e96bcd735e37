/*
 * Base of the account-server calls. A subclass keeps its own path and params and implements
 * doInBackground, which in the shown subclasses calls RequestInfo.post. start, or execute, builds
 * the RequestInfo and runs doInBackground on a new thread. It then posts the result, or the
 * ApiError's code and error, back through a main-looper Handler. post turns every failure into an
 * ApiException: either the server's own code or ERR_NETWORK for anything that broke on the way.
 */
package com.netease.mpay.oversea.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.widget.log.DebugLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request to the account server on SdkContext.getSettings().host: the work runs on its own
 * thread, the answer reaches the callback on the main thread.
 */
public abstract class NetRequest<T> {
    /**
     * Code given to failures where no usable answer came back, such as connect, I/O or JSON parse
     * errors.
     */
    public static final int ERR_NETWORK = 1006;

    protected Activity activity;
    protected String gameId;
    private final RequestCallback<T> callback;

    public NetRequest(Activity activity, String gameId, String tag, RequestCallback<T> callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.callback = callback;
    }

    protected abstract T doInBackground(RequestInfo info) throws ApiException;

    public void start() {
        // The host is read when the request starts, not when it is built, so a settings change
        // made in between is used.
        final RequestInfo info = new RequestInfo(SdkContext.getSettings().host, gameId);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = doInBackground(info);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final ApiException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // reason is the error's code, so a server refusal passes its own code
                            // and a transport failure passes 1006.
                            callback.onFailed(e.getError().code, e.getError());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same as start.
     */
    public void execute() {
        start();
    }

    public static class Config {
        public String baseUrl;
    }

    public static class RequestInfo {
        private final Config config = new Config();
        private final String gameId;

        public RequestInfo(String baseUrl, String gameId) {
            config.baseUrl = baseUrl;
            this.gameId = gameId;
        }

        public Config getConfig() {
            return config;
        }

        /**
         * Form POST of params (plus game_id) to baseUrl + path. The answer is JSON with "code"
         * 0 on success; any other code, or no answer, is thrown as an ApiError.
         */
        public JSONObject post(String path, Map<String, String> params) throws ApiException {
            try {
                // game_id always opens the body, ahead of the params, which follow in the map's
                // iteration order.
                StringBuilder body = new StringBuilder("game_id=").append(URLEncoder.encode(gameId, "UTF-8"));
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value drops its key from the body entirely. For example,
                    // setCredentials(null, null) sends no user_id or token at all rather than
                    // empty ones.
                    if (e.getValue() != null) {
                        body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                }
                // baseUrl and path are joined as plain strings with no separator added, so each
                // path must begin with "/".
                HttpURLConnection conn = (HttpURLConnection) new URL(config.baseUrl + path).openConnection();
                // Ten seconds each for connecting and for reading.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                int status = conn.getResponseCode();
                // From status 400 upward the body is read from the error stream, so an error
                // answer that still carries JSON yields its code and message.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // A null stream leaves the buffer empty. The empty body then fails to parse below
                // and is reported as ERR_NETWORK.
                for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                conn.disconnect();
                // An empty or non-JSON body throws here and falls to the generic catch as
                // ERR_NETWORK.
                JSONObject json = new JSONObject(buf.toString("UTF-8"));
                // A missing code counts as -1, so an answer without "code" is treated as a
                // failure, not a success.
                int code = json.optInt("code", -1);
                if (code != 0) {
                    ApiError error = new ApiError(code, json.optString("message"));
                    // verify_url is copied onto the error so that AccountLoginRequest can tell a
                    // web verification demand from a plain refusal.
                    error.verifyUrl = json.optString("verify_url");
                    throw new ApiException(error);
                }
                return json;
            } catch (ApiException e) {
                // Rethrown as it is, so the catch below does not turn the server's own error into
                // a network one.
                throw e;
            } catch (Exception e) {
                DebugLog.log("request " + path + " failed: " + e);
                // getMessage may be null, and String.valueOf turns that into the text "null"
                // instead of throwing.
                throw new ApiException(new ApiError(ERR_NETWORK, String.valueOf(e.getMessage())));
            }
        }
    }
}
