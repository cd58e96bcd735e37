package com.ZenviVex;

import org.json.JSONObject;

/**
 * The last regist request and its context, replayed when the connection is made again.
 */
public class RegistInfo {
    public JSONObject mInfo = null;

    public int context = 0;
}
