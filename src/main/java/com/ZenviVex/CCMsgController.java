/*
 * Keeps one WebSocket session to a group-messaging server alive and routes its state changes
 * through a Handler on a private Looper thread. Control commands become EVENT_* messages; the
 * handler registers, connects (querying the AddressManager first when it has no address),
 * subscribes once the server acknowledges registration, and unsubscribes. Socket callbacks post
 * back to the same Handler, so connection flags and subscription state change on that thread.
 * Incoming frames and locally built "notify" records go into a bounded cache that callers drain
 * with fetchUnreadMsgs, while a heartbeat and a randomized, capped reconnect loop keep the session
 * up.
 */
package com.ZenviVex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCMsgController {
    /**
     * Message codes for mHandler; values 1 to 4 come from socket callbacks, 5 to 7 from public
     * commands, and 8 from a failed address lookup.
     */
    private static final int EVENT_WEB_SOCKET_CONNECTED = 1;
    private static final int EVENT_WEB_SOCKET_DISCONNECTED = 2;
    private static final int EVENT_WEB_SOCKET_ERROR = 3;
    private static final int EVENT_WEB_SOCKET_RECV_MSG = 4;
    private static final int EVENT_REGIST = 5;
    private static final int EVENT_SUB = 6;
    private static final int EVENT_UNSUB = 7;
    private static final int EVENT_RECONNECT = 8;

    private static final String VERSION = "1";
    /**
     * reconnectInRandomInterval schedules at most this many attempts in a row; mRejoinTimes is
     * reset to 0 only when a socket opens.
     */
    private static final int MAX_REJOIN_TIMES = 5;
    /**
     * Upper bound on mCacheMessageList; when it is exceeded, the oldest entry is dropped.
     */
    private static final int MAX_CACHE_COUNT = 100;

    private WebSocketClient mClient;
    private boolean mConnected;
    /**
     * Cleared when a registration is refused or the last group is unsubscribed, so the disconnect
     * that follows does not trigger a reconnect; set again on every successful open.
     */
    private boolean mNeedRejoin;
    private Handler mHandler;

    private LooperThread mThread;
    private Handler mHeartBeatHandler;
    private Runnable mHeartBeatRunnable;

    /**
     * The last registration info and subscribed groups are kept so they can be replayed after
     * every reconnect.
     */
    private RegistInfo mRegistInfo;
    private SubscribeInfo mSubInfo;

    private AddressManager mAddressManager;
    private Handler mRejoinHandler;
    private Runnable mRejoinRunnable;
    private int mRejoinTimes;

    /**
     * Guarded by this object's monitor, because the Looper thread fills it and callers of
     * fetchUnreadMsgs drain it from other threads.
     */
    private List<String> mCacheMessageList;
    /**
     * Commands that arrive before the Looper thread has created mHandler are held here.
     */
    private List<ControlJob> mStockJobsList;

    /**
     * One deferred control() call: the parsed command and the caller's context value.
     */
    private class ControlJob {
        public JSONObject obj;
        public int context;
    }

    public CCMsgController() {
        mRegistInfo = new RegistInfo();
        mSubInfo = new SubscribeInfo();

        mAddressManager = new AddressManager();
        // Called after an address lookup: on success it replays registration (which leads to a
        // connect); on failure it posts EVENT_RECONNECT so the randomized retry path runs with
        // reason "http_error".
        mAddressManager.setAddressListener(new AddressManager.AddressListener() {
            public void onGetAddress(boolean hasAddress) {
                Log.i("[ZenviVex]", "onGetAddress");
                if (hasAddress) {
                    // Only re-registers when offline and something was registered before;
                    // otherwise there is nothing to connect for.
                    if (!mConnected && mRegistInfo.mInfo != null) {
                        regist(mRegistInfo.mInfo, mRegistInfo.context);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(EVENT_RECONNECT);
                    msg.obj = "http_error";
                    mHandler.sendMessage(msg);
                }
            }
        });

        mConnected = false;
        // Reconnect is enabled by default, so an early connection failure is retried.
        mNeedRejoin = true;
        mRejoinTimes = 0;

        mCacheMessageList = new ArrayList<String>();
        mStockJobsList = new ArrayList<ControlJob>();

        mThread = new LooperThread();
        mThread.start();
    }

    // Synchronized with handleStockedControlJobs, so a job is either stocked before they run or handled.
    public synchronized void control(JSONObject obj, int context) {
        if (mHandler == null) {
            ControlJob job = new ControlJob();
            job.obj = obj;
            job.context = context;
            mStockJobsList.add(job);
        } else {
            try {
                handleControlMessage(obj, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Owns the Looper on which mHandler, the heartbeat and the rejoin handlers run.
     */
    class LooperThread extends Thread {
        public void run() {
            // prepare must run before createHandler, because a no-argument Handler binds to the
            // current thread's Looper; stocked jobs are replayed only after mHandler exists, and
            // loop() then blocks for the life of the thread.
            Looper.prepare();
            createHandler();
            handleStockedControlJobs();
            Looper.loop();
        }
    }

    private synchronized void handleStockedControlJobs() {
        for (ControlJob job : mStockJobsList) {
            try {
                handleControlMessage(job.obj, job.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mStockJobsList.clear();
    }

    /**
     * Dispatches on "cmd"; a command whose required field ("info", "groups" or "address") is
     * missing is silently ignored. regist, sub and unsub only post messages, so their effects
     * happen later on the Looper thread.
     */
    private void handleControlMessage(JSONObject obj, int context) {
        String op = obj.optString("cmd");
        if (op.equals("regist") && obj.opt("info") != null) {
            regist(obj.optJSONObject("info"), context);
        } else if (op.equals("sub") && obj.opt("groups") != null) {
            subscribe(obj.optJSONArray("groups"), context);
        } else if (op.equals("unsub") && obj.opt("groups") != null) {
            unsubscribe(obj.optJSONArray("groups"), context);
        } else if (op.equals("config-http") && obj.opt("address") != null) {
            // Unlike the other commands, this one is applied directly on the calling thread.
            mAddressManager.setConfigUrl(obj.optString("address"));
        } else if (op.equals("close")) {
            unsubscribeAll(context);
        }
    }

    /**
     * Posts EVENT_REGIST; mHandler must already exist, which control() ensures by stocking early
     * calls.
     */
    public void regist(JSONObject info, int context) {
        Log.i("[ZenviVex]", "regist");
        Message msg = mHandler.obtainMessage(EVENT_REGIST);
        msg.obj = info;
        msg.arg1 = context;
        mHandler.sendMessage(msg);
    }

    public void subscribe(JSONArray groups, int context) {
        Log.i("[ZenviVex]", "subscribe");
        Message msg = mHandler.obtainMessage(EVENT_SUB);
        msg.obj = groups;
        msg.arg1 = context;
        mHandler.sendMessage(msg);
    }

    public void unsubscribe(JSONArray groups, int context) {
        Log.i("[ZenviVex]", "unsubscribe");
        Message msg = mHandler.obtainMessage(EVENT_UNSUB);
        msg.obj = groups;
        msg.arg1 = context;
        mHandler.sendMessage(msg);
    }

    /**
     * "close" is carried out as an unsubscribe of every stored group; the server's unsub reply
     * then closes the socket once the list is empty.
     */
    private void unsubscribeAll(int context) {
        Log.i("[ZenviVex]", "unsubscribeAll");
        if (mSubInfo.mSubList.size() > 0) {
            unsubscribe(mSubInfo.toJSONArray(), context);
        }
    }

    /**
     * Returns a copy and empties the cache in one locked step, so each cached message is returned
     * once.
     */
    public synchronized List<String> fetchUnreadMsgs() {
        List<String> list = new ArrayList<String>();
        for (String message : mCacheMessageList) {
            list.add(message);
        }
        mCacheMessageList.clear();
        return list;
    }

    private void createHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EVENT_WEB_SOCKET_CONNECTED:
                        mConnected = true;
                        mRejoinTimes = 0;
                        // A fresh open re-arms rejoin and resets the retry counter, so five new
                        // failures are allowed after each successful connect.
                        mNeedRejoin = true;

                        // Re-sends the stored registration over the new socket; the server's
                        // regist reply then triggers the resubscription.
                        if (mRegistInfo.mInfo != null) {
                            regist(mRegistInfo.mInfo, mRegistInfo.context);
                        }

                        startHeartBeat(true);
                        break;
                    case EVENT_WEB_SOCKET_DISCONNECTED:
                    case EVENT_WEB_SOCKET_ERROR:
                        String reason = (String)msg.obj;
                        // Both callbacks share this path; only the code in the notify record
                        // differs, for example "DISCONNECT" with reason "code 1000, reason ...".
                        String code = (msg.what == EVENT_WEB_SOCKET_DISCONNECTED) ? "DISCONNECT" : "CONNECT_ERROR";
                        pushErrorMessage(code, reason);
                        mConnected = false;
                        mClient = null;
                        startHeartBeat(false);

                        // The heartbeat is stopped before any retry is scheduled.
                        if (mNeedRejoin) {
                            reconnectInRandomInterval(reason);
                        }
                        break;
                    case EVENT_WEB_SOCKET_RECV_MSG:
                        String recvMsg = (String) msg.obj;
                        try {
                            handleServerMessage(recvMsg);
                        } catch (Exception e) {
                            Log.e("[ZenviVex]", "handleServerMessage exception" + e.toString());
                        }
                        break;
                    case EVENT_REGIST:
                        JSONObject regInfo = (JSONObject) msg.obj;
                        int context = msg.arg1;
                        // Stored even when offline, so the later connect or reconnect replays it.
                        mRegistInfo.mInfo = regInfo;
                        mRegistInfo.context = context;

                        if (mConnected) {
                            sendData("regist", context, regInfo);
                        } else {
                            // With no known address, the lookup's listener calls regist again once
                            // an address arrives; this case then runs again and takes the connect
                            // branch.
                            if (mAddressManager.addressListEmpty()) {
                                mAddressManager.queryAddressList();
                            } else {
                                createWebSocketClient();
                            }
                        }
                        break;
                    case EVENT_SUB:
                        JSONArray groups = (JSONArray) msg.obj;
                        int subContext = msg.arg1;
                        // Groups are merged before the connection check, so offline subscriptions
                        // are kept and sent in full after the server accepts registration.
                        mSubInfo.appendFromJSONArray(groups);
                        mSubInfo.context = subContext;

                        if (mConnected) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("groups", groups);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            sendData("sub", subContext, object);
                        } else if (mRegistInfo.mInfo != null) {
                            regist(mRegistInfo.mInfo, mRegistInfo.context);
                        }
                        break;
                    case EVENT_UNSUB:
                        // Nothing to unsubscribe, so the message is dropped without sending.
                        if (mSubInfo.mSubList.size() == 0) return;

                        JSONArray unsubGroups = (JSONArray) msg.obj;
                        int unsubContext = msg.arg1;
                        mSubInfo.removeFromJSONArray(unsubGroups);

                        JSONObject unsubObject = new JSONObject();
                        try {
                            unsubObject.put("groups", unsubGroups);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        sendData("unsub", unsubContext, unsubObject);

                        // After the last group is removed, a disconnect no longer schedules a
                        // reconnect.
                        if (mSubInfo.mSubList.size() == 0) {
                            mNeedRejoin = false;
                        }
                        break;
                    case EVENT_RECONNECT:
                        reconnectInRandomInterval((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Appends, then trims from the front: with 100 entries, adding a 101st removes entry 0.
     */
    private synchronized void addCacheMessage(String message) {
        mCacheMessageList.add(message);
        if (mCacheMessageList.size() > MAX_CACHE_COUNT) {
            mCacheMessageList.remove(0);
        }
    }

    private void handleServerMessage(String msg) {
        // Every frame is cached before parsing, including frames that fail to parse.
        addCacheMessage(msg);

        JSONObject object;
        String cmd;
        String code;
        try {
            object = new JSONObject(msg);
            cmd = object.optString("cmd");
            code = object.optString("code");
        } catch (Exception e) {
            Log.i("[ZenviVex]", String.format("server message error, %s", msg));
            e.printStackTrace();
            return;
        }

        if (cmd.equals("regist")) {
            Log.i("[ZenviVex]", String.format("handleServerMessage %s", msg));

            if (code.equals("OK")) {
                // The server accepted registration: replay all stored groups under the last sub
                // context.
                if (mSubInfo.mSubList.size() > 0) {
                    subscribe(mSubInfo.toJSONArray(), mSubInfo.context);
                }
            } else {
                // Refused registration closes the socket and disables rejoin, so no retry follows.
                closeConnection();
                mNeedRejoin = false;
            }
        } else if (cmd.equals("kick")) {
            // mNeedRejoin is left unchanged here, unlike the refused-registration branch.
            closeConnection();
            Log.i("[ZenviVex]", String.format("handleServerMessage %s", msg));
        } else if (cmd.equals("unsub")) {
            Log.i("[ZenviVex]", String.format("handleServerMessage %s", msg));

            // Once the local list is empty, the server's unsub reply ends the session.
            if (mSubInfo.mSubList.size() == 0) {
                closeConnection();
            }
        }
    }

    private void closeConnection() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    private void createWebSocketClient() {
        // The address is built before the existing-client check, so only the log line runs when a
        // client is already present.
        String address = mAddressManager.getWebSocketAddress();
        address = String.format("ws://%s/websocket", address);
        Log.i("[ZenviVex]", String.format("connect to %s", address));
        if (mClient != null) {
            return;
        }

        try {
            // Each callback only posts a message, so its result is handled on the Looper thread
            // rather than the socket's thread.
            mClient = new WebSocketClient(new URI(address)) {
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i("[ZenviVex]", "onOpen");
                    mHandler.sendEmptyMessage(EVENT_WEB_SOCKET_CONNECTED);
                }

                public void onMessage(String message) {
                    Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_RECV_MSG);
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }

                public void onClose(int code, String reason, boolean remote) {
                    Log.i("[ZenviVex]", "onClose");
                    Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_DISCONNECTED);
                    msg.obj = String.format("code %d, reason %s", code, reason);
                    mHandler.sendMessage(msg);
                }

                public void onError(Exception ex) {
                    Log.e("[ZenviVex]", "onError");
                    Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_ERROR);
                    msg.obj = ex.toString();
                    mHandler.sendMessage(msg);
                }
            };

            mClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendData(String op, int context, JSONObject data) {
        String msg;
        JSONObject object = new JSONObject();
        try {
            // The envelope carries "cmd" and "data", "context" only when it is positive, and
            // "version" only for regist; for example sendData("sub", 3, groupsObj) yields context
            // 3, cmd "sub" and data groupsObj.
            if (context > 0) {
                object.put("context", context);
            }
            if (op.equals("regist")) {
                object.put("version", VERSION);
            }
            object.put("cmd", op);
            object.put("data", data);

            msg = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i("[ZenviVex]", String.format("send msg: %s", msg));

        sendWebSocketMessage(msg);
    }

    private void sendWebSocketMessage(String msg) {
        // Frames sent while offline are dropped without being queued.
        if (mConnected && mClient != null) {
            mClient.send(msg);
        }
    }

    /**
     * Builds a {"cmd":"notify","code":...,"reason":...} record and caches it, so callers see
     * connection events through the same fetch as server frames.
     */
    private void pushErrorMessage(String errorInfo, String reason) {
        Log.i("[ZenviVex]", String.format("pushErrorMessage: %s--%s", errorInfo, reason));

        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "notify");
            object.put("code", errorInfo);
            object.put("reason", reason);

            addCacheMessage(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startHeartBeat(boolean start) {
        if (start) {
            if (mHeartBeatHandler == null) {
                // Created on the Looper thread, because startHeartBeat is reached from
                // handleMessage.
                mHeartBeatHandler = new Handler();
            }

            if (mHeartBeatRunnable == null) {
                mHeartBeatRunnable = new Runnable() {
                    public void run() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("cmd", "heartbeat");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        sendWebSocketMessage(object.toString());
                        // Reschedules itself, so a heartbeat is sent every 30 seconds until
                        // startHeartBeat(false) removes the callback.
                        startHeartBeat(true);
                    }
                };
            }

            mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 30000);
        } else {
            // Both fields are nulled, so the next start creates a new handler and runnable.
            if (mHeartBeatHandler != null && mHeartBeatRunnable != null) {
                mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
                mHeartBeatRunnable = null;
                mHeartBeatHandler = null;
            }
        }
    }

    private void reconnectInRandomInterval(String reason) {
        if (mConnected) {
            return;
        } else {
            // Counts attempts; a call made while connected does nothing and does not count.
            mRejoinTimes++;
        }

        Random random = new Random();
        // The delay is a multiple of 100 from 0 to 9900 ms; for example nextInt 12345 gives 45,
        // which becomes 4500 ms.
        int interval = Math.abs(random.nextInt()) % 100 * 100;

        String intervalReason = String.format("%s, reconnect in %d ms", reason, interval);
        pushErrorMessage("RECONNECT", intervalReason);

        Log.i("[ZenviVex]", String.format("reconnect: %dth, %s", mRejoinTimes, reason));

        // On the sixth consecutive call a RECONNECT record is still cached, then CONNECT_FAIL is
        // added and nothing more is scheduled.
        if (mRejoinTimes > MAX_REJOIN_TIMES) {
            pushErrorMessage("CONNECT_FAIL", reason);
            return;
        }

        if (mRejoinHandler == null) {
            mRejoinHandler = new Handler();
        }

        if (mRejoinRunnable == null) {
            mRejoinRunnable = new Runnable() {
                public void run() {
                    // A retry restarts from the address lookup; the listener then re-registers,
                    // which reconnects, or posts EVENT_RECONNECT again.
                    mAddressManager.queryAddressList();
                }
            };
        }

        mRejoinHandler.postDelayed(mRejoinRunnable, interval);
    }
}
