/*
 * Fragment that hosts one BasePage. The Builder passes in the manager, tab item and data store and
 * creates the page eagerly; onCreateView then asks the page for its view. Lifecycle,
 * activity-result, key, touch, visibility and back events are forwarded to the page whenever one
 * exists. If no page could be made, the host activity is finished rather than showing an empty
 * view.
 */
package com.netease.mpay.oversea.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.store.DataStore;
import com.netease.mpay.oversea.trackers.TrackerHub;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.HashMap;

public class PageFragment extends Fragment {
    protected TabItem tabItem;
    private PageManager pageManager;
    private BasePage page;
    private FragmentActivity activity;
    private DataStore<HashMap<String, Object>> dataStore;

    public static class Builder {
        private TabItem tabItem;
        private PageManager pageManager;
        private DataStore<HashMap<String, Object>> dataStore;

        public Builder setTabItem(TabItem tabItem) {
            this.tabItem = tabItem;
            return this;
        }

        public Builder setPageManager(PageManager pageManager) {
            this.pageManager = pageManager;
            return this;
        }

        public Builder setDataStore(DataStore<HashMap<String, Object>> dataStore) {
            this.dataStore = dataStore;
            return this;
        }

        public PageFragment build(FragmentActivity activity) {
            // setup must come before createPage, which reads tabItem, pageManager and dataStore.
            PageFragment fragment = new PageFragment().setup(pageManager, tabItem, dataStore);
            fragment.createPage(activity);
            return fragment;
        }
    }

    public void notifyShown() {
        if (page != null) {
            page.onShow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.handleActivityResult(requestCode, resultCode, data);
        }
        // The navigator receives every result too, whether or not a page exists.
        if (pageManager.getNavigator() != null) {
            pageManager.getNavigator().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This does nothing when the builder already created the page; otherwise it tries again
        // with the stored activity.
        createPage(activity);
        if (page != null) {
            return page.createView(inflater, container, savedInstanceState);
        }
        // Without a page there is nothing to show, so the host activity is closed.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (page != null) {
            // release is called from both onDestroyView and onDestroy, so a page can be released
            // twice and must tolerate that.
            page.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (page != null) {
            // Reached first when the view goes away; onDestroy calls release again later.
            page.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.log("" + hidden);
        if (page != null) {
            page.setHidden(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
            String pageName = page.getPageName();
            // The page name is passed to the host activity, and a tracker hit is sent only when
            // the name is non-empty.
            if (activity instanceof MpayActivity) {
                ((MpayActivity)activity).setPageName(pageName);
            }
            if (!TextUtils.isEmpty(pageName)) {
                TrackerHub.getInstance().track(activity, pageName);
            }
        }
    }

    private void createPage(FragmentActivity activity) {
        if (page == null) {
            this.activity = activity;
            try {
                // If create returns null, the chained bind throws; that is caught here and page
                // stays null.
                page = BasePage.create(activity, pageManager, tabItem.getPageClass(), dataStore)
                        .bind(tabItem);
            } catch (Exception e) {
                page = null;
            }
        }
    }

    public void setVisible(boolean visible) {
        if (page != null) {
            page.setVisible(visible);
        }
    }

    public void handleKey(KeyEvent event) {
        if (page != null) {
            page.handleKey(event);
        }
    }

    public boolean onBackPressed() {
        if (page != null) {
            return page.onBackPressed();
        }
        return false;
    }

    public void handleTouch(MotionEvent ev) {
        if (page != null) {
            page.handleTouchDown(ev);
        }
    }

    /**
     * Returns this so the builder can chain createPage on the configured fragment.
     */
    public PageFragment setup(PageManager pageManager, TabItem tabItem, DataStore<HashMap<String, Object>> dataStore) {
        this.tabItem = tabItem;
        this.pageManager = pageManager;
        this.dataStore = dataStore;
        return this;
    }
}
