/*
 * Switches user-centre pages and navigation tabs inside one activity. initItems builds TabItems
 * keyed by entrance key. showItem and showItemByKey either open an external URL for full-screen
 * entries or put a page fragment in the content container, while showTab fills the navigation
 * container. Each page shown gets a DataStore cached in PageDataCache, so back and restoreCurrent
 * can return to the parent page with a cached store. currentItem/currentFragment and
 * currentTab/currentTabFragment track what is on screen. clear drops the activity, after which the
 * show methods return without doing anything.
 */
package com.netease.mpay.oversea.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mpay.oversea.ExternalLinkHandler;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.center.config.UserCenterConfig;
import com.netease.mpay.oversea.security.ui.AccountTypes;
import com.netease.mpay.oversea.store.DataStore;
import com.netease.mpay.oversea.store.PageDataCache;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.PageNavigator;
import com.netease.mpay.oversea.widget.DisplayUtil;

import java.util.HashMap;

public class PageManager {
    private PageDataCache dataCache;
    private HashMap<String, TabItem> items;
    private Activity activity;
    private Fragment currentFragment;
    private TabItem currentItem;
    /**
     * Container view ids; the shorter constructors default them to the user-centre content and
     * navigation ids.
     */
    private int contentId;
    private int navigationId;
    private TabItem currentTab;
    private Fragment currentTabFragment;
    private PageNavigator navigator;

    public PageManager(Activity activity) {
        this(activity, R.id.netease_mpay_oversea__uc_content);
    }

    public PageManager(Activity activity, int contentId) {
        this(activity, contentId, R.id.netease_mpay_oversea__uc_navigation);
    }

    public TabItem getItem(String key) {
        return items.get(key);
    }

    public HashMap<String, TabItem> getItems() {
        return items;
    }

    public PageManager(Activity activity, int contentId, int navigationId) {
        this.activity = activity;
        this.items = new HashMap<>();
        this.contentId = contentId;
        this.navigationId = navigationId;
        this.dataCache = new PageDataCache();
    }

    /**
     * Returns true only when a page was requested; it returns false for null and for full-screen
     * entries.
     */
    public boolean showItem(TabItem item) {
        if (item == null) {
            return false;
        }
        // Full-screen entrances open their URL instead of a page.
        if (item.isFullScreen()) {
            openUrl(item.getUrl());
            return false;
        } else {
            showPage(item, null);
            return true;
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private synchronized void showPage(TabItem item, DataStore<HashMap<String, Object>> dataStore) {
        if (item == null) {
            return;
        }

        // Showing the page already on screen is a no-op, so its fragment and data are not rebuilt.
        if (currentItem != null && currentItem.name.equals(item.name)) {
            return;
        }

        if (activity == null) {
            return;
        }

        DisplayUtil.hideSoftKeyboard(activity);

        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();

        // showItem passes null, so each fresh show creates and caches a new store. restoreCurrent
        // passes a cached store, which is reused without being cached again.
        if (dataStore == null) {
            dataStore = new DataStore<>(item.name, item.parentKey, new HashMap<String, Object>());
            dataCache.put(item.name, dataStore);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A new fragment is built on every call, so the previous page fragment is removed below.
        PageFragment targetFragment = new PageFragment.Builder()
                .setPageManager(this)
                .setDataStore(dataStore)
                .setTabItem(item)
                .build((FragmentActivity)activity);

        if (currentFragment != null && currentFragment != targetFragment) {
            transaction.remove(currentFragment);
        }

        if (targetFragment.isAdded()) {
            transaction
                    .show(targetFragment)
                    .commitAllowingStateLoss();
            targetFragment.notifyShown();
        } else {
            transaction.add(contentId, targetFragment);
            transaction.commitAllowingStateLoss();
        }

        // Recording the item here lets back and restoreCurrent find it later by name.
        items.put(item.name, item);
        currentFragment = targetFragment;
        currentItem = item;
    }

    public TabItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Like showPage but for the navigation container. It uses no data store, removes the previous
     * tab fragment, and compares against currentTab, not currentItem.
     */
    public synchronized void showTab(TabItem item) {
        if (item == null) {
            return;
        }

        if (currentTab != null && currentTab.name.equals(item.name)) {
            return;
        }

        if (activity == null) {
            return;
        }

        DisplayUtil.hideSoftKeyboard(activity);

        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PageFragment targetFragment = new PageFragment.Builder()
                .setPageManager(this)
                .setTabItem(item)
                .build((FragmentActivity)activity);

        if (currentTabFragment != null && currentTabFragment != targetFragment) {
            transaction.remove(currentTabFragment);
        }

        if (targetFragment.isAdded()) {
            transaction
                    .show(targetFragment)
                    .commitAllowingStateLoss();
            targetFragment.notifyShown();
        } else {
            // The tab fragment goes into the navigation container and has no data store of its
            // own.
            transaction.add(navigationId, targetFragment);
            transaction.commitAllowingStateLoss();
        }

        items.put(item.name, item);
        currentTabFragment = targetFragment;
        currentTab = item;
    }

    public boolean tryShowTab(TabItem item) {
        if (item == null) {
            return false;
        }
        showTab(item);
        return true;
    }

    private synchronized void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Links the app can handle itself are opened in-app first. Otherwise an ACTION_VIEW intent
        // is tried, and a missing handler is ignored.
        if (new ExternalLinkHandler(url).tryOpenInApp(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the current page fragment and clears currentItem, so the next showPage for any item,
     * including the same one, goes ahead. The tab fragment is left in place.
     */
    public synchronized void hideCurrent(TabItem item) {
        if (item == null) {
            return;
        }

        DisplayUtil.hideSoftKeyboard(activity);

        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }
        transaction.commitAllowingStateLoss();

        items.put(item.name, item);
        currentFragment = null;
        currentItem = null;
    }

    /**
     * An unknown key falls back to "home"; if that is also missing, showItem receives null and
     * returns false.
     */
    public boolean showItemByKey(String key) {
        TabItem item = items.get(key);
        if (item == null) {
            item = items.get("home");
        }
        return showItem(item);
    }

    // Goes back to the parent of the current page, reusing its cached data.
    public void restoreCurrent() {
        // currentItem must be non-null here. The parent is rebuilt on the store dataCache.getLast
        // returns after removeLast, rather than on a fresh store.
        TabItem item = items.get(currentItem.parentKey);
        if (item != null) {
            dataCache.removeLast();
            showPage(item, dataCache.getLast());
        }
    }

    public void initItems(UserCenterConfig config, TransmissionData.LoginData loginData) {
        if (config == null) {
            return;
        }
        for (Entrance entrance : config.entrances) {
            // Each item's position comes from AccountTypes.toCode on its key, and a repeated key
            // replaces the earlier item.
            items.put(entrance.key, new TabItem(AccountTypes.toCode(entrance.key), entrance, loginData));
        }
    }

    public void clear() {
        dataCache.clear();
        currentFragment = null;
        // items and currentItem survive clear; only the cache, the current fragment and the
        // activity are dropped.
        activity = null;
    }

    public void setNavigator(PageNavigator navigator) {
        this.navigator = navigator;
    }

    public PageNavigator getNavigator() {
        return navigator;
    }

    public TabItem current() {
        return currentItem;
    }

    /** Takes the page of item off the screen. */
    public void remove(TabItem item) {
        hideCurrent(item);
    }

    /** Back from the current page: its parent entry, or home. */
    public void back() {
        if (currentItem != null && items.get(currentItem.parentKey) != null) {
            restoreCurrent();
        } else {
            // currentItem is cleared first so showPage's same-name check does not skip home when
            // home is already current.
            currentItem = null;
            showItemByKey("home");
        }
    }
}
