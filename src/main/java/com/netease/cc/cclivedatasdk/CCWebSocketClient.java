/*
 * Connects a Java-WebSocket client to native code. createConnection opens the socket, and each
 * open, text message, close and error is forwarded to a native callback together with the handle
 * given at construction. The mConnected flag is set from the library's callbacks and gates
 * sendWebSocketMessage. Close and error both clear it; errors reach native code as code -99 with
 * the exception message, and closes as a "code N, reason R" string.
 */
package com.netease.cc.cclivedatasdk;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class CCWebSocketClient {

    private WebSocketClient mClient;
    /**
     * Native handle passed back in every callback; the no-argument constructor leaves it 0.
     */
    private long mNativeClient = 0;
    /**
     * Volatile because the socket callbacks run on the library's own thread while senders read the
     * flag on theirs.
     */
    private volatile boolean mConnected = false;

    public CCWebSocketClient() {

    }

    public CCWebSocketClient(long nativeClient) {
        this.mNativeClient = nativeClient;
    }

    public void createConnection(String url) {
        // A second call while a client exists does nothing, even if that socket has already
        // closed; closeConnection must run first to reconnect.
        if (mClient != null) {
            return;
        }
        mConnected = false;
        try {
            mClient = new WebSocketClient(new URI(url)) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    mConnected = true;
                    CCWebSocketClient.this.onConnect();
                }

                @Override
                public void onMessage(String message) {
                    CCWebSocketClient.this.onMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    mConnected = false;
                    CCWebSocketClient.this.onDisconnect(String.format("code %d, reason %s", code, reason));
                }

                @Override
                public void onError(Exception ex) {
                    mConnected = false;
                    CCWebSocketClient.this.onError(-99, ex.getMessage());
                }
            };
            // connect() does not block; onOpen or onError reports the outcome later. A malformed
            // URL is caught below, leaves mClient null and is reported through onError.
            mClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
            onError(-99, e.getMessage());
        }
    }

    public void closeConnection() {
        if (mClient != null) {
            mClient.close();
            // Clearing the field lets the next createConnection build a new client.
            mClient = null;
        }
    }

    public void sendWebSocketMessage(String msg) {
        // Messages sent before the open callback, or after a close or error, are dropped without
        // notice.
        if (!mConnected) {
            return;
        }
        if (mClient != null) {
            try {
                mClient.send(msg);
            } catch (Exception e) {
                // Send failures are only printed; native code gets no callback for them.
                e.printStackTrace();
            }
        }
    }

    public void onConnect() {
        onConnectCallBack(mNativeClient);
    }

    public void onMessage(String message) {
        onMessageCallBack(mNativeClient, message);
    }

    public void onDisconnect(String reason) {
        onDisconnectCallBack(mNativeClient, reason);
    }

    public void onError(int code, String msg) {
        onErrorCallBack(mNativeClient, code, msg);
    }

    public native void onConnectCallBack(long nativeClient);

    public native void onMessageCallBack(long nativeClient, String msg);

    public native void onDisconnectCallBack(long nativeClient, String reason);

    public native void onErrorCallBack(long nativeClient, int code, String msg);
}
