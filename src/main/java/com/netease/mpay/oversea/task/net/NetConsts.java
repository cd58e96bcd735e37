/*
 * Holds the NTP server host name and the shared connection and socket timeout values for network
 * code.
 */
package com.netease.mpay.oversea.task.net;

public class NetConsts {
    public static final String NTP_SERVER = "time.google.com";
    public static int NETWORK_CONNECTION_TIMEOUT = 15000;
    public static int NETWORK_SOCKET_TIMEOUT = 15000;
}
