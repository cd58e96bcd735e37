/*
 * Builds URL-encoded query strings from name-value pairs, drains input streams into byte arrays,
 * and compares the device clock with time fetched from an NTP server. encodeQs wraps encodeParams
 * with UTF-8 and returns null for a null or empty list. Both clock checks call getNetworkTime,
 * which falls back to the local clock on any failure. In that case the measured difference is
 * close to zero, so the clock is reported as correct.
 */
package com.netease.mpay.oversea.task.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class NetUtils {

    static long getNetworkTime() {
        long time;
        try {
            time = new NtpClient().queryTime(NetConsts.NTP_SERVER);
        } catch (Exception e) {
            // Any failure of the NTP query falls back to local time, so callers then compare the
            // local clock with itself.
            time = Calendar.getInstance().getTimeInMillis();
        }
        return time;
    }

    static String encodeParams(ArrayList<NameValuePair> params, String enc) throws UnsupportedEncodingException {
        StringBuilder sbuilder = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            NameValuePair param = params.get(i);
            // The separator is added before every pair after the first, even when that pair is
            // skipped below. For example, pairs a=1, (null name), b=2 give "a=1&&b=2".
            if (0 != i) {
                sbuilder.append("&");
            }
            if (null != param.getName() && null != param.getValue()) {
                sbuilder.append(URLEncoder.encode(param.getName(), enc))
                        .append("=")
                        .append(URLEncoder.encode(param.getValue(), enc));
            }
        }
        return sbuilder.toString();
    }

    static byte[] readStreamBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int len;
        // Copies the stream in 16 KiB chunks until read returns -1. The stream is not closed here,
        // so the caller still owns it.
        while ((len = in.read(buf, 0, buf.length)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();
        return out.toByteArray();
    }

    static boolean isLocalDateRoughlyCorrect() {
        try {
            Calendar calendar = Calendar.getInstance();
            long curTime = getNetworkTime();
            long deltaTime = Math.abs(curTime - calendar.getTimeInMillis());
            // 6 * 3600 * 1000 = 21,600,000 ms, a six-hour tolerance, looser than the two hours in
            // isLocalDateCorrectAtRequest.
            return (deltaTime < 6 * 3600 * 1000);
        } catch (Exception e) {
            return true;
        }
    }

    public static String encodeQs(ArrayList<NameValuePair> paramPairs) {
        if (paramPairs == null) {
            return null;
        }
        // An empty list gives null rather than an empty string, the same as a null list.
        if (paramPairs.isEmpty()) {
            return null;
        }
        String reqParams = null;
        try {
            reqParams = encodeParams(paramPairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return reqParams;
    }

    public static boolean isLocalDateCorrectAtRequest() {
        try {
            Calendar calendar = Calendar.getInstance();
            long curTime = getNetworkTime();
            long deltaTime = Math.abs(curTime - calendar.getTimeInMillis());
            // 2 * 3600 * 1000 = 7,200,000 ms, so a clock more than two hours off from network time
            // fails this check.
            return (deltaTime < 2 * 3600 * 1000);
        } catch (Exception e) {
            return true;
        }
    }
}
