/*
 * Fetches the regions offered by the age and region form. It posts an empty form to "/region/list"
 * and turns each element of the answer's "regions" array into a RegionInfo. The list keeps the
 * server's order. The request is built with the game id held by SdkContext, so that context must
 * be set up before the request is created.
 */
package com.netease.mpay.oversea.age.request;

import android.app.Activity;

import com.netease.mpay.oversea.age.RegionInfo;
import com.netease.mpay.oversea.age.model.RegionListResponse;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.session.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** The region list of the age and region form: "regions": [{"name", "code"}]. */
public class RegionListRequest extends NetRequest<RegionListResponse> {
    public RegionListRequest(Activity activity, ResultCallback2<RegionListResponse> callback) {
        super(activity, SdkContext.getInstance().getGameId(), "/region/list", callback);
    }

    @Override
    protected RegionListResponse doInBackground(RequestInfo info) throws ApiException {
        JSONArray regions = info.post("/region/list", new HashMap<String, String>()).optJSONArray("regions");
        RegionListResponse response = new RegionListResponse();
        // The null check in the guard means an answer with no "regions" array gives an empty list
        // rather than an error.
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            // optString gives "" for a missing name or code, so such a region is still added, with
            // an empty field.
            response.regions.add(new RegionInfo(region.optString("name"), region.optString("code")));
        }
        return response;
    }
}
