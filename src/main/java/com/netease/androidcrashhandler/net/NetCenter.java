/*
 * Sends a NetRequest over HttpURLConnection and wraps the outcome in a NetResponse. excute chooses
 * the path from the URL prefix. excuteHttp and excuteHttps each join the request's params into
 * key=value pairs, then append them to the URL for GET or write them as the body for POST. Both
 * copy the request's headers, connect, and let the request add to a POST body through
 * onInterruptHandle. The https path can also rewrite part of the URL according to InitProxy
 * settings. Errors inside the connection block are logged and yield a null response.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class NetCenter {
    private static final String TAG = "Net";

    private static final String MULTIPART_FORMDATA = "multipart/form-data";

    public static NetResponse excute(NetRequest request) {
        LogUtils.i("trace", "NetCenter [excute]");
        NetResponse response = null;
        if(null == request) {
            LogUtils.i("trace", "NetCenter [excute]"+" request error");
            return null;
        }
        String oriUrl = request.getmUrl();
        LogUtils.i("trace", "NetCenter [excute]"+" oriUrl=" + oriUrl);


        if(!TextUtils.isEmpty(oriUrl)){
            if(oriUrl.startsWith("https")) {
                LogUtils.i("trace", "NetCenter [excute]"+" excuteHttps");
                response = excuteHttps(request);
            } else if(oriUrl.startsWith("http")) {
                LogUtils.i("trace", "NetCenter [excute]"+" excuteHttp");
                response = excuteHttp(request);
            }
        } else {
            LogUtils.i("trace", "NetCenter [excute]"+" oriUrl error");
            return null;
        }
        return response;
    }

    /**
     * A blank URL or method is only logged and the call carries on. An empty URL then fails in new
     * URL, which is caught and gives null. Otherwise the result is a NetResponse carrying the
     * status code, or null after any caught exception.
     */
    public static NetResponse excuteHttp(NetRequest request) {
        LogUtils.i("trace", "NetCenter [excuteHttp]");
        NetResponse response = null;
        if(null == request) {
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" request error");
            return null;
        }
        String oriUrl = request.getmUrl();

        String method = request.getmMethod();

        int connectTimeOut = request.getmConnectTimeOut();

        int readTimeOut = request.getmReadTimeOut();

        Map<String, Object> params = request.getmParams();
        LogUtils.i("trace", "NetCenter [excuteHttp]"+" oriUrl=" + oriUrl + ", method=" +method
                                +", connectTimeOut="+ connectTimeOut + ", readTimeOut=" +readTimeOut);
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" oriUrl error");
        }
        if (TextUtils.isEmpty(method)){
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" method error");
        }
        // Params are joined in the map's iteration order, with values in their toString form and
        // no URL encoding. A map holding a=1 and b=2 gives "a=1&b=2" or "b=2&a=1".
        StringBuilder sb = new StringBuilder();
        if (null != params && params.size() > 0) {

            LogUtils.i("trace", "NetCenter [excuteHttp]"+" mParam=" + params.toString());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            if("GET".equalsIgnoreCase(method) && sb.length() > 0){
                if(oriUrl.endsWith("?")){
                    oriUrl += sb.toString();
                }else if(oriUrl.contains("?")){
                    oriUrl += "&"+sb.toString();
                }else{
                    oriUrl += "?"+sb.toString();
                }
            }
        }
        try {
            URL url = new URL(oriUrl);
            // openConnection on an http URL returns an HttpURLConnection. Both timeouts are in
            // milliseconds, and 0 means waiting without limit.
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(connectTimeOut);
            httpConn.setReadTimeout(readTimeOut);
            //设置允许输入
            httpConn.setDoInput(true);
            //设置允许输出
            httpConn.setDoOutput(true);
            //设置不缓存
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod(method);
            //设置Keep-Alive
            httpConn.setRequestProperty("Connection", "keep-alive");
            //设置传送的内容为 multipart/form-data
            httpConn.setRequestProperty("Content-Type", MULTIPART_FORMDATA + "; boundary=" + NetRequest.BOUNDARY);

            // Request headers are applied after the defaults, so a Connection or Content-Type
            // entry in mHeaderMap replaces them. Every value must be a String, otherwise the cast
            // throws and the generic catch turns it into a null response.
            HashMap<String, Object> headerMap = request.getmHeaderMap();
            if (null != headerMap && headerMap.size() > 0) {
                for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                    LogUtils.i("trace", "NetCenter [excuteHttp]"+" entry.getKey()=" + entry.getKey() +", entry.getValue()="+ entry.getValue());
                    httpConn.setRequestProperty(entry.getKey(), (String)entry.getValue());
                }
            }

            LogUtils.i("trace", "NetCenter [excuteHttp]"+" oriUrl error11");
            // All settings and headers must be applied before this call, because HttpURLConnection
            // rejects setRequestProperty once it is connected.
            httpConn.connect();
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" oriUrl error22");

            LogUtils.i("trace", "NetCenter [excuteHttp]"+" method=" + method);
            //POST请求
            if("POST".equalsIgnoreCase(method)){
                LogUtils.i("trace", "NetCenter [excuteHttp]"+" post");
                OutputStream out = httpConn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
               //  参数写入到请求中
                writer.write(sb.toString());
                // The request gets the raw stream to add its own bytes. writer is flushed only
                // after this call, so parameter text still held in writer's buffer reaches out
                // after whatever onInterruptHandle writes to it directly.
                request.onInterruptHandle("", out);
                writer.flush();
                writer.close();
                out.close();
            }else{
                //GET请求
                httpConn.setRequestMethod("GET");
            }
            if("POST".equalsIgnoreCase(method)){
                // As on the https path: only 200 reads the body, other codes are kept without it.
                int code = httpConn.getResponseCode();
                if(HttpURLConnection.HTTP_OK == code) {
                    response = new NetResponse(code, request, httpConn.getInputStream());
                } else {
                    response = new NetResponse(code, request);
                }
                httpConn.getResponseMessage();
            }else{
                // Non-POST requests read the body for every status code. getInputStream throws for
                // codes of 400 and above, so such responses end in the IOException catch and
                // return null.
                response = new NetResponse(httpConn.getResponseCode(), request, httpConn.getInputStream());
            }
        }catch (MalformedURLException e) {
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" MalformedURLException=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" IOException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.i("trace", "NetCenter [excuteHttp]"+" Exception=" + e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Follows the same flow as excuteHttp, with two differences: the URL may be rewritten before
     * connecting, and no Content-Type is set unless mHeaderMap supplies one. If this is called
     * directly with an http URL, the cast to HttpsURLConnection throws ClassCastException, which
     * the generic catch turns into null.
     */
    public static NetResponse excuteHttps(NetRequest request) {
        LogUtils.i("trace", "NetCenter [excuteHttps]");
        NetResponse response = null;
        if(null == request) {
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" request error");
            return null;
        }
        String oriUrl = request.getmUrl();

        String method = request.getmMethod();

        int connectTimeOut = request.getmConnectTimeOut();

        int readTimeOut = request.getmReadTimeOut();

        Map<String, Object> params = request.getmParams();
        LogUtils.i("trace", "NetCenter [excuteHttps]"+" oriUrl=" + oriUrl + ", method=" +method
                +", connectTimeOut="+ connectTimeOut + ", readTimeOut=" +readTimeOut);
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" oriUrl error");
        }
        if (TextUtils.isEmpty(method)){
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" method error");
        }
        StringBuilder sb = new StringBuilder();
        if (null != params && params.size() > 0) {

            LogUtils.i("trace", "NetCenter [excuteHttps]"+" mParam=" + params.toString());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            if("GET".equalsIgnoreCase(method) && sb.length() > 0){
                if(oriUrl.endsWith("?")){
                    oriUrl += sb.toString();
                }else if(oriUrl.contains("?")){
                    oriUrl += "&"+sb.toString();
                }else{
                    oriUrl += "?"+sb.toString();
                }
            }
        }

        InitProxy initProxy =  InitProxy.getInstance();
        // The rewrite happens only when InitProxy reports no explicitly set URL and getEB returns
        // exactly "1"; a null EB does not match. replaceAll treats the pattern as a regex with
        // escaped dots, so every dotted occurrence in the whole URL is replaced, path and query
        // included.
        if(!initProxy.isHasSetUrl() && "1".equals(initProxy.getEB())) {
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" eb=1");
            oriUrl = oriUrl.replaceAll("\\.netease\\.", ".easebar.");
        }

        LogUtils.i("trace", "NetCenter [excuteHttps]"+" oriUrl=" + oriUrl);

        try {
            URL url = new URL(oriUrl);
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setConnectTimeout(connectTimeOut);
            httpsConn.setReadTimeout(readTimeOut);
            //设置允许输入
            httpsConn.setDoInput(true);
            //设置允许输出
            httpsConn.setDoOutput(true);
            //设置不缓存
            httpsConn.setUseCaches(false);
            httpsConn.setRequestMethod(method);
            //设置Keep-Alive
            httpsConn.setRequestProperty("Connection", "keep-alive");

            HashMap<String, Object> headerMap = request.getmHeaderMap();
            if (null != headerMap && headerMap.size() > 0) {
                for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                    LogUtils.i("trace", "NetCenter [excuteHttps]"+" entry.getKey()=" + entry.getKey() +", entry.getValue()="+ entry.getValue());
                    httpsConn.setRequestProperty(entry.getKey(), (String)entry.getValue());
                }
            }
            httpsConn.connect();

            //POST请求
            if("POST".equalsIgnoreCase(method)){
                LogUtils.i("trace", "NetCenter [excuteHttps]"+" post");
                OutputStream out = httpsConn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

                // 参数写入到请求中
                LogUtils.i("trace", "NetCenter [excuteHttps]"+" post sb=" + sb.toString());
                writer.write(sb.toString());
                // As on the http path, the buffered parameter text is flushed to out only after
                // onInterruptHandle has written to it.
                request.onInterruptHandle("", out);

                writer.flush();
                writer.close();
                out.close();
            }else{
                //GET请求
                httpsConn.setRequestMethod("GET");
            }
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" connect");
            if("POST".equalsIgnoreCase(method)){

                int code = httpsConn.getResponseCode();
                // Only a 200 response opens the body stream. Any other code is wrapped without a
                // stream, so the caller gets just the code.
                if(HttpsURLConnection.HTTP_OK == code) {
                    response = new NetResponse(httpsConn.getResponseCode(), request, httpsConn.getInputStream());
                } else {
                    response = new NetResponse(httpsConn.getResponseCode(), request);
                }
            }else{
                // As on the http path, codes of 400 and above make getInputStream throw, so the
                // method returns null for them.
                response = new NetResponse(httpsConn.getResponseCode(), request, httpsConn.getInputStream());
            }


        } catch (MalformedURLException e) {
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" MalformedURLException=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" IOException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.i("trace", "NetCenter [excuteHttps]"+" Exception=" + e);
            e.printStackTrace();
        }
        return response;
    }

}
