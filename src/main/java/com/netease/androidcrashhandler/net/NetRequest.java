/*
 * Abstract base for outgoing requests. It holds the URL, method, timeouts, headers and params that
 * NetCenter reads through the getters, with defaults of POST, 5000 for each timeout, an empty URL
 * and empty maps. Subclasses supply the response and interrupt handlers and the call body declared
 * by the implemented interfaces.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class NetRequest implements NetResponseImpl, NetInterrupterImpl, Callable<Integer> {
    private static final String TAG = "NOne_Request";
    /**
     * Only NetCenter's http path uses this value, placing it after "boundary=" in the Content-Type
     * header.
     */
    public static final String BOUNDARY = "--------------------------THISISSAMPLEBOUNDARY";
    protected String mUrl = "";

    /**
     * NetCenter compares this case-insensitively with "POST" and "GET". Any other value is passed
     * to setRequestMethod and then takes the non-POST branch when the response is read.
     */
    protected String mMethod = "POST";

    protected HashMap<String, Object> mHeaderMap = new HashMap<String, Object>();

    /**
     * In milliseconds, passed to setConnectTimeout, where 0 means no limit.
     */
    protected int mConnectTimeOut = 5000;

    protected int mReadTimeOut = 5000;

    protected Map<String, Object> mParamsMap = new HashMap<String, Object>();

    private NetCallbackImpl mNetCallbackImpl = null;

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        LogUtils.i("trace", "NetRequest [setmUrl]"+" url = " + mUrl);
        this.mUrl = mUrl;
    }

    public String getmMethod() {
        return mMethod;
    }

    public void setmMethod(String mMethod) {
        this.mMethod = mMethod;
    }

    public int getmConnectTimeOut() {
        return mConnectTimeOut;
    }

    public void setmConnectTimeOut(int mConnectTimeOut) {
        this.mConnectTimeOut = mConnectTimeOut;
    }

    public int getmReadTimeOut() {
        return mReadTimeOut;
    }

    public void setmReadTimeOut(int mReadTimeOut) {
        this.mReadTimeOut = mReadTimeOut;
    }

    public Map<String, Object> getmParams() {
        return mParamsMap;
    }

    /**
     * The map is stored by reference, not copied, so later changes by the caller still reach the
     * request. A null map makes NetCenter send no parameters.
     */
    public void setmParams(Map<String, Object> mParams) {
        this.mParamsMap = mParams;
    }

    public HashMap<String, Object> getmHeaderMap() {
        return mHeaderMap;
    }

    /**
     * Values are cast to String when NetCenter applies them, so each entry must hold a String.
     */
    public void setmHeaderMap(HashMap<String, Object> mHeaderMap) {
        this.mHeaderMap = mHeaderMap;
    }

    public NetCallbackImpl getmNetCallbackImpl() {
        return mNetCallbackImpl;
    }

    public void setmNetCallbackImpl(NetCallbackImpl mNetCallbackImpl) {
        this.mNetCallbackImpl = mNetCallbackImpl;
    }

    @Override
    public String toString() {
        String str = "";
        str += "NetRequest mUrl=" + mUrl + ", mMethod=" + mMethod;
        if ( null != mHeaderMap ) {
            str += ", mHeaderMap=" + mHeaderMap.toString();
        }

        if (null != mParamsMap) {
            str += ", mParams=" + mParamsMap.toString();
        }
        return str;
    }
}
