package com.netease.ntunisdk.ngplugin.common;

/**
 * Holds static values shared by the plugin; TEXT_SERVER_REGION, TEXT_SERVER_FLAG and TEXT_APP_MODE
 * are not final and may be changed at run time.
 */
public final class PluginConstant {

    /*****************************constant related to the update plugin *****************************/
    //Thread pool corePoolSize
    public static final int CORE_POOl_SIZE = 5;
    //Thread pool maximumPoolSize
    public static final int MAXIMUM_POOL_SIZE = 10;
    //Thread pool keepAliveTime
    public static final long KEEP_ALIVE_TIME = 3;
    //Plugin optimization directory
    public static final String OPTIMIZE_DIR = "dex";
    //Plugin native library installation directory
    public final static String NATIVE_DIR = "valibs";

    /*****************************constant related to dynamic language*****************************/
    //Text cache namespace
    public static final String TEXT_NAME_SPACE = "data";
    //Text cache hash key
    public static final String TEXT_KEY_HASH = "hash";
    //Text pull region
    public static  String TEXT_SERVER_REGION = "/api/config?project=";
    //Encrypted text server domain
    public static final String TEXT_SERVER_NOAH_NATIONAL_DOMAIN = "B2158F25B30BB95278FAE05E87221A6CFCDACD17A1807E9C2E34EE2F005FC0F9";
    //Encrypted text server domain
    public static final String TEXT_SERVER_NOAH_OVERSEA_DOMAIN = "B2158F25B30BB95278FAE05E87221A6CB39F38493C0DBFF1992DE7F7B93BD9E08B8C770499CAABA8B4729BA9E55FA1DD";
    //Encrypted text server domain
    public static final String TEXT_SERVER_MPAY_OVERSEA_DOMAIN = "B2158F25B30BB95278FAE05E87221A6C1E9E272B22E8CDDCF0B320B85FC090EE52AE626D637B7C678F986D3D6792F13F";
    //System property that, when set, replaces the text server domain
    public static final String TEXT_SERVER_DOMAIN_PROPERTY = "ngplugin.text.server";
    //Text region
    public static String TEXT_SERVER_FLAG = "-1";
    //Text server domain decryption key
    public static final String TEXT_SERVER_DOMAIN_KEY = "ef8373c04bfd11ea";
    //System line separator
    public static final String SEPARATOR = System.getProperty("line.separator");

    //Application type
    public static final  int APPLICATION_TYPE = 127;

    /**
     * App mode sent as app_mode with each text request; PluginManager.setDynamicTextAppMode sets it
     * to 1 or 2 at run time.
     */
    public static int TEXT_APP_MODE = 2;


}
