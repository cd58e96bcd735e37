/*
 * View-side state for one entrance: its title, keys, background style, selection and enabled
 * flags, and listeners. The constructor takes the page name and tab id from the entrance key and
 * picks a background prefix. Clicks are passed to switchListener, which the owner must assign.
 * Most queries delegate to the wrapped Entrance, and key and action events go to keyHandlerImpl
 * when one is set.
 */
package com.netease.mpay.oversea.ui.usercenter;

import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.security.ui.AccountTypes;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.tab.TabNavigator;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class TabItem {
    public SwitchListener switchListener;
    public TabNavigator uiNavigator;
    public String title;
    public String name;
    public String parentKey;
    public boolean hasBackground;
    public BackgroundStyle background;
    public boolean selected;
    public boolean pending;
    public boolean expanded;
    public boolean enabled;
    public View.OnClickListener clickListener;
    public ViewListener viewListener;
    public int position;
    public ActionHandler keyHandlerImpl;
    /** The entry's key as page name, and its place in the centre. */
    public String pageName;
    public String tabId;
    private String pageClass;
    private Entrance entranceRef;
    private TransmissionData.LoginData loginData;

    public TabItem(int position, Entrance entrance, TransmissionData.LoginData loginData) {
        this.pending = false;
        this.expanded = false;
        this.entranceRef = entrance;
        this.loginData = loginData;
        this.position = position;
        name = entrance.key;
        pageName = name;
        tabId = name;
        title = entrance.text;
        pageClass = entrance.pageClass;
        parentKey = entrance.parent;

        // The security-email check comes first, so an email-type entry under home still gets the
        // security-email style. parentKey must be non-null for the equals call.
        if (isSecurityEmail()) {
            background = new BackgroundStyle("netease_mpay_oversea__usercenter_security_email_", entrance);
        } else if (parentKey.equals("home")) {
            background = new BackgroundStyle("netease_mpay_oversea__usercenter_home_", entrance);
        } else {
            background = new BackgroundStyle("netease_mpay_oversea__usercenter_tab_", entrance);
        }
        // Copied once at construction; later changes do not recompute the background.
        hasBackground = background.exists;

        enabled = true;
        // A click does nothing until switchListener is assigned.
        clickListener = new SimpleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (switchListener != null) {
                    switchListener.onSwitch(TabItem.this);
                }
            }
        }.create();
    }

    public static TabItem createLoading(TransmissionData.LoginData loginData) {
        return new TabItem(0, Entrance.loadingEntrance(), loginData);
    }

    public static TabItem createNavigation(TransmissionData.LoginData loginData) {
        return new TabItem(0, Entrance.navigationEntrance(), loginData);
    }

    public String getGroup() {
        return entranceRef.group;
    }

    /** The navigation tab the entry is under: its own key at the top level, else its parent's. */
    public String getTab() {
        // For example, parent "" with key "home" gives "home", while parent "security_email" with
        // key "modify" gives "security_email".
        return TextUtils.isEmpty(parentKey) || "home".equals(parentKey) ? name : parentKey;
    }

    public String getPageClass() {
        return pageClass;
    }

    public String getUrl() {
        return entranceRef.url;
    }

    public boolean isHome() {
        return entranceRef.isHome();
    }

    public boolean isLoading() {
        // True for an empty parent or "loading", which covers the loading and navigation entries
        // and any other top-level entry.
        return TextUtils.isEmpty(parentKey) || "loading".equals(parentKey);
    }

    public boolean isFullScreen() {
        return entranceRef.isFullScreen();
    }

    public boolean isSecurityEmail() {
        return AccountTypes.isEmailType(entranceRef.type);
    }

    public boolean isLogoutEntrance() {
        return entranceRef.isLogoutEntrance();
    }

    /**
     * Entries with status 0x2 show only for a valid account; all others always show.
     */
    public boolean canShow(boolean accountValid) {
        if (entranceRef.status != 0x2) {
            return true;
        }
        return accountValid;
    }

    public void setEnabled(boolean enabled) {
        // Only status 0x2 entries can be disabled; every other entry keeps enabled set to true.
        if (entranceRef.status == 0x2) {
            this.enabled = enabled;
        }
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
        // The entrance's parent is updated too, because isLogoutEntrance reads it there; the
        // background and page class are not recomputed.
        getEntrance().parent = parentKey;
    }

    public Entrance getEntrance() {
        return entranceRef;
    }

    public TransmissionData.LoginData getLoginData() {
        return loginData;
    }

    public boolean dispatchKey(int keyCode) {
        if (keyHandlerImpl != null) {
            // Returns false when no handler is set, so the caller keeps handling the key.
            return keyHandlerImpl.onKey(keyCode);
        }
        return false;
    }

    public void dispatchAction(int action) {
        if (keyHandlerImpl != null) {
            keyHandlerImpl.onAction(action);
        }
    }

    public interface SwitchListener {
        void onSwitch(TabItem tabItem);
    }

    public interface ViewListener {
        void onViewClick(View view);
    }

    public interface ActionHandler {
        boolean onKey(int keyCode);

        void onAction(int action);
    }

}
