package com.netease.androidcrashhandler.entity.param;

import org.json.JSONObject;

/**
 * The report parameters (project, appkey, versions, user, ...) sent with every report.
 */
public class ParamsInfo {
    private final JSONObject mParamsJson = new JSONObject();

    public JSONObject getmParamsJson() {
        return mParamsJson;
    }
}
