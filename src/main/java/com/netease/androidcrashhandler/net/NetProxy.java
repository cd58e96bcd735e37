/*
 * Singleton that runs a NetRequest through NetCenter on the caller's thread.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

public class NetProxy {
    private static NetProxy mNetproxy = null;
    private static final String TAG = "Net_Proxy";
    private NetProxy(){

    }

    public static NetProxy getInstance(){
        if (null == mNetproxy) {
            mNetproxy = new NetProxy();
        }
        return mNetproxy;
    }

    /**
     * For a non-null request, onResponseHandle always runs, and it receives null when excute fails
     * or the URL prefix is unsupported.
     */
    public void sendRequest(NetRequest request) {
        LogUtils.i("trace", "NetProxy [sendRequest]");
        NetResponse response = NetCenter.excute(request);
        request.onResponseHandle(response);
    }

}
