/*
 * Holds the subscribed group names as an ordered, duplicate-free list, together with the context
 * of the last sub command. The controller merges new groups in, removes unsubscribed ones, and
 * turns the list back into a JSONArray for resubscribing after a reconnect.
 */
package com.ZenviVex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SubscribeInfo {
    public List<String> mSubList = new ArrayList<String>();

    public int context = 0;

    /**
     * Adds each element that is not already present, so subscribing ["a","b"] after ["b"] leaves
     * ["b","a"].
     */
    public void appendFromJSONArray(JSONArray infoAry) {
        try {
            for (int i = 0; i < infoAry.length(); ++i) {
                String info = infoAry.optString(i);
                boolean found = false;

                for (String oldInfo : mSubList) {
                    if (oldInfo.equals(info)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    mSubList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first equal entry for each element; since appends skip duplicates, that is the
     * only match. Names that are not present are ignored.
     */
    public void removeFromJSONArray(JSONArray infoAry) {
        try {
            for (int i = 0; i < infoAry.length(); ++i) {
                String info = infoAry.optString(i);
                for (String oldInfo : mSubList) {
                    if (oldInfo.equals(info)) {
                        mSubList.remove(oldInfo);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray toJSONArray() {
        try {
            JSONArray infoAry = new JSONArray();
            for (String info : mSubList) {
                infoAry.put(info);
            }
            return infoAry;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
