/*
 * Holds one user-centre entry read from JSON config: its key, text, icons, status, open method and
 * URL. parse walks nested "entrance" arrays recursively, passing each entry's key down as its
 * children's parent. Each valid entry is added to a flat list after its children, and the
 * children's keys are recorded on the parent. The page class is fixed at construction from the key
 * through PageRouter. The static factories build the fixed loading and navigation entries.
 */
package com.netease.mpay.oversea.ui.usercenter;

import android.text.TextUtils;

import com.netease.mpay.oversea.session.SdkContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entrance {
    public final String key;
    public final int type;
    public final String text;
    public final String icon;
    public final String iconPressed;
    public final String iconDisabled;
    public final int status;
    public final int openMethod;
    public final String url;
    public final String pageClass;
    public final boolean forceShow;
    public String group;
    public String parent;
    public ArrayList<String> entranceKeys;

    public Entrance(String key, String parent, int type, String text, int status, int openMethod, String unablePrompt, String icon, String iconPressed, String iconDisabled, String url, boolean forceShow) {
        this.key = key;
        this.icon = icon;
        this.iconPressed = iconPressed;
        this.url = url;
        this.type = type;
        this.parent = parent;
        this.status = status;
        this.text = text;
        this.iconDisabled = iconDisabled;
        this.forceShow = forceShow;
        this.openMethod = openMethod;

        this.entranceKeys = new ArrayList<>();
        // pageClass is final and derived here, so a later change of parent does not change which
        // page opens.
        this.pageClass = resolvePageClass();
    }

    public static Entrance parse(String parentKey, JSONObject data, ArrayList<Entrance> entranceList) {
        if (data == null) {
            return null;
        }

        String icon = data.optString("icon");
        // Each icon URL is handed to the session's preload as soon as it is read, before the key
        // is checked.
        SdkContext.getSession().preload(icon);
        String iconPressed = data.optString("icon_pressed");
        SdkContext.getSession().preload(iconPressed);
        String iconDisabled = data.optString("icon_disabled");
        SdkContext.getSession().preload(iconDisabled);
        String url = data.optString("url");
        int status = data.optInt("status");
        int type = data.optInt("type");
        // Missing fields default as follows: open_method is 0x2 and force_show is true.
        int openMethod = data.optInt("open_method", 0x2);
        String key = data.optString("key");
        String text = data.optString("text");
        String unablePrompt = data.optString("unable_prompt");
        boolean forceShow = data.optBoolean("force_show", true);
        // An entry with an empty key is dropped together with all its nested entries, because they
        // are never parsed.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Entrance entrance = new Entrance(key, parentKey, type, text, status, openMethod, unablePrompt, icon, iconPressed, iconDisabled, url, forceShow);
        try {
            JSONArray entrances = data.optJSONArray("entrance");
            if (entrances != null) {
                int length = entrances.length();
                for (int i = 0; i < length; i++) {
                    // Children are parsed and listed before their parent. For example, home
                    // containing switch yields the list order [switch, home].
                    Entrance childEntrance = parse(key, entrances.getJSONObject(i), entranceList);
                    if (childEntrance != null) {
                        // The child takes whatever group value the parent holds at this point.
                        childEntrance.group = entrance.group;
                        entrance.entranceKeys.add(childEntrance.key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        entranceList.add(entrance);
        return entrance;
    }

    public static Entrance loadingEntrance() {
        // Status 0x1 with open method 0x2 and forced display; the key "loading" routes to
        // LoadingFragment.
        return new Entrance("loading", "", -1, "", 0x1, 0x2, "", "", "", "", "", true);
    }

    public static Entrance navigationEntrance() {
        return new Entrance("navigation", "", -1, "", 0x1, 0x2, "", "", "", "", "", true);
    }

    public boolean isHome() {
        return "home".equals(this.key);
    }

    public boolean isFullScreen() {
        // Open method 0x3 makes PageManager open the entry's URL instead of showing a page.
        return this.openMethod == 0x3;
    }

    public boolean isLogoutEntrance() {
        // Only logout and quick_login entries directly under home qualify.
        return "home".equals(parent) && ("logout".equals(key) || "quick_login".equals(key));
    }

    public static boolean isHydraEmail(String key) {
        return !TextUtils.isEmpty(key) && key.startsWith("hydra_email_");
    }

    protected String resolvePageClass() {
        return PageRouter.getPageClass(key);
    }
}
