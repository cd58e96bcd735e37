/*
 * Fetches a list of WebSocket server addresses over HTTP and hands them out one at a time in
 * rotation. queryAddressList starts an AsyncTask whose background thread downloads the response,
 * parses it into mAddressList and tells the registered AddressListener whether any address
 * arrived. Callers then draw addresses with getWebSocketAddress. The synchronized methods share
 * the list and the rotation index, and mQuerying keeps a second query from starting while one is
 * running.
 */
package com.ZenviVex;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressManager {
    private static final String DISTMSG_URL = "https://msg-api.example/v1/distroommsg/serviceip";
    /**
     * Cleared when each query starts and again before parsing, so it holds only the latest
     * response's addresses.
     */
    private List<String> mAddressList = new ArrayList<>();
    /**
     * Position of the next address getWebSocketAddress returns; reset to 0 when a new query
     * starts.
     */
    private int mLastSelectedIndex = 0;
    /**
     * When left null, the request goes to DISTMSG_URL instead.
     */
    private String mConfigUrl = null;
    /**
     * Set under the lock by queryAddressList and cleared in the background thread's finally block
     * when the request ends.
     */
    private boolean mQuerying = false;
    private AddressListener mListener = null;

    public void setConfigUrl(String url) {
        this.mConfigUrl = url;
    }

    /**
     * Expects JSON shaped like {"code":"OK","data":{"addr_list":[...]}}; addresses are collected
     * only when code equals "OK", and the listener then gets true if at least one was added.
     */
    private synchronized void handleHttpResponse(String response) {
        this.mAddressList.clear();
        try {
            try {
                JSONObject obj = new JSONObject(response);
                String code = obj.optString("code");
                JSONObject data = obj.optJSONObject("data");
                if (code.equals("OK")) {
                    JSONArray array = data.optJSONArray("addr_list");
                    for (int i = 0; i < array.length(); i++) {
                        String address = array.optString(i);
                        this.mAddressList.add(address);
                    }
                }
            } catch (Exception e) {
                // Entries added before the parse error stay in the list, and a registered listener
                // is still notified below with whether any were kept.
                e.printStackTrace();
                if (this.mListener == null) {
                    return;
                }
            }
            AddressListener listener = this.mListener;
            if (listener != null) {
                listener.onGetAddress(this.mAddressList.size() > 0);
            }
        } catch (Throwable th) {
            AddressListener listener = this.mListener;
            if (listener != null) {
                listener.onGetAddress(this.mAddressList.size() > 0);
            }
            throw th;
        }
    }

    public void setAddressListener(AddressListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns at once while a query is running; otherwise the list and index are cleared, so
     * callers see an empty list until the response is parsed.
     */
    public synchronized void queryAddressList() {
        if (this.mQuerying) {
            return;
        }
        Log.i("[ZenviVex]", "queryAddressList");
        this.mQuerying = true;
        this.mAddressList.clear();
        this.mLastSelectedIndex = 0;
        // The request runs on the task's background thread, and the listener is called from that
        // thread.
        new AddressQueryTask().execute();
    }

    public synchronized boolean addressListEmpty() {
        return this.mAddressList.size() == 0;
    }

    // Hands out the fetched addresses in round-robin order.
    public synchronized String getWebSocketAddress() {
        // Wraps the rotation: with three addresses, calls return entries 0, 1, 2, then the index
        // reaches 3 and is reset to 0.
        if (this.mLastSelectedIndex >= this.mAddressList.size()) {
            this.mLastSelectedIndex = 0;
        }
        String res = null;
        // An empty list yields null.
        if (this.mAddressList.size() > 0) {
            res = this.mAddressList.get(this.mLastSelectedIndex);
            this.mLastSelectedIndex++;
        }
        return res;
    }

    private void queryAddressListInSubThread() {
        HttpURLConnection urlConnection = null;
        try {
            String httpUrl = this.mConfigUrl;
            if (httpUrl == null) {
                httpUrl = DISTMSG_URL;
            }
            URL url = new URL(httpUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String result = inputStream2String(in);
            Log.i("[ZenviVex]", String.format("http response: %s", result));
            handleHttpResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("[ZenviVex]", e.toString());
            if (this.mListener != null) {
                this.mListener.onGetAddress(false);
            }
        } finally {
            // Clearing the flag in finally lets the next queryAddressList call start a new request
            // whether or not this one succeeded.
            this.mQuerying = false;
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public class AddressQueryTask extends AsyncTask<String, TextView, Double> {

        @Override // android.os.AsyncTask
        protected Double doInBackground(String... params) {
            // The returned 0.0 is only printed by onPostExecute.
            AddressManager.this.queryAddressListInSubThread();
            return Double.valueOf(0.0d);
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Double result) {
            super.onPostExecute(result);
            System.out.println("postExecute---double---" + result);
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            System.out.println("pretExecute------");
            super.onPreExecute();
        }

        @Override // android.os.AsyncTask
        protected void onProgressUpdate(TextView... values) {
            // Appends "1" to the text of the first TextView passed in.
            values[0].setText(values[0].getText() + "1");
            super.onProgressUpdate(values);
        }
    }

    public interface AddressListener {
        /**
         * Receives true when the latest query produced at least one address.
         */
        void onGetAddress(boolean hasAddress);
    }

    /**
     * Reads the stream in 1024-char chunks until read returns -1, decoding with the platform
     * default charset, then closes the readers and the stream; a null stream yields an empty
     * string.
     */
    private static String inputStream2String(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        StringBuilder writer = new StringBuilder();
        InputStreamReader isReader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(isReader);
        char[] buffer = new char[1024];
        while (true) {
            int n = bufferedReader.read(buffer);
            if (-1 == n) {
                break;
            }
            writer.append(buffer, 0, n);
        }
        bufferedReader.close();
        isReader.close();
        if (in != null) {
            in.close();
        }
        return writer.toString();
    }
}
