package com.netease.androidcrashhandler.net;

import java.io.InputStream;

/**
 * The status code of a request, with the response body when there is one.
 */
public class NetResponse {
    private int mStatusCode;
    private NetRequest mRequest;
    private InputStream mInputStream = null;

    public NetResponse(int statusCode, NetRequest request, InputStream inputStream) {
        mStatusCode = statusCode;
        mRequest = request;
        mInputStream = inputStream;
    }

    public NetResponse(int statusCode, NetRequest request) {
        this(statusCode, request, null);
    }

    public int getmStatusCode() {
        return mStatusCode;
    }

    public InputStream getmInputStream() {
        return mInputStream;
    }
}
