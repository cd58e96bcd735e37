package com.netease.mpay.oversea.age.model;

import com.netease.mpay.oversea.age.RegionInfo;

import java.util.ArrayList;

/** The regions the age and region form offers, in the server's order. */
public class RegionListResponse {
    /**
     * Stays empty when the answer has no "regions" array.
     */
    public ArrayList<RegionInfo> regions = new ArrayList<>();
}
