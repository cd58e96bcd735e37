/*
 * Holds one share as a channel number plus eight optional text fields, and turns it to and from
 * the game's JSON. Both conversions walk the same KEYS table, so a share written by obj2JsonStr
 * reads back through jsonStr2Obj unchanged.
 */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share of the game. The share channel picks who shares it (e.g. 113 VK, 305 TikTok); type is
 * TYPE_IMAGE, TYPE_LINK or TYPE_VIDEO; image and video are local paths.
 */
public class ShareInfo {
    /**
     * The order here is fixed: values[i] holds KEYS[i], and each getter and setter below uses that
     * same index, so inserting or reordering a key shifts every field after it.
     */
    private static final String[] KEYS = {"type", "title", "text", "link", "image", "toUser", "videoUrl", "shareThumb"};

    private int shareChannel;
    private final String[] values = new String[KEYS.length];

    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }
    public String getType() { return values[0]; }
    public void setType(String v) { values[0] = v; }
    public String getTitle() { return values[1]; }
    public void setTitle(String v) { values[1] = v; }
    public String getText() { return values[2]; }
    public void setText(String v) { values[2] = v; }
    public String getLink() { return values[3]; }
    public void setLink(String v) { values[3] = v; }
    public String getImage() { return values[4]; }
    public void setImage(String v) { values[4] = v; }
    public String getToUser() { return values[5]; }
    public void setToUser(String v) { values[5] = v; }
    public String getVideoUrl() { return values[6]; }
    public void setVideoUrl(String v) { values[6] = v; }
    public String getShareThumb() { return values[7]; }
    public void setShareThumb(String v) { values[7] = v; }

    /**
     * putOpt skips null values, so unset fields are left out; a share with only title "Hi" gives
     * shareChannel 0 and title Hi. On a JSONException the error is logged and the object built so
     * far is returned.
     */
    public static String obj2JsonStr(ShareInfo info) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("shareChannel", info.shareChannel);
            for (int i = 0; i < KEYS.length; i++) {
                jo.putOpt(KEYS[i], info.values[i]);
            }
        } catch (JSONException e) {
            UniSdkUtils.e("ShareInfo", e.toString());
        }
        return jo.toString();
    }

    /** Reads a share from the game's JSON (the keys of {@link #obj2JsonStr}). */
    public static ShareInfo jsonStr2Obj(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        ShareInfo info = new ShareInfo();
        // A missing shareChannel reads as 0.
        info.shareChannel = jo.optInt("shareChannel");
        for (int i = 0; i < KEYS.length; i++) {
            // Absent keys stay null, matching what obj2JsonStr omits.
            info.values[i] = jo.has(KEYS[i]) ? jo.getString(KEYS[i]) : null;
        }
        return info;
    }

    @Override
    public String toString() {
        return obj2JsonStr(this);
    }
}
