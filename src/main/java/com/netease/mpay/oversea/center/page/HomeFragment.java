/*
 * Builds the home page as a vertical list with one TextView button per key in the home entrance's
 * entranceKeys, kept in that order. Each button takes its title, enabled state and click listener
 * from the TabItem the page manager holds for that key.
 */
package com.netease.mpay.oversea.center.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.ui.usercenter.TabItem;

/** The user centre's home: one button per entry the server lists under home. */
public class HomeFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        for (String key : entrance.entranceKeys) {
            TabItem item = pageManager.getItem(key);
            // Keys the page manager has no item for are skipped, so the list can be shorter than
            // entranceKeys.
            if (item != null) {
                TextView button = new TextView(activity);
                button.setText(item.title);
                // A disabled item is still shown, but its button does not react to taps.
                button.setEnabled(item.enabled);
                button.setOnClickListener(item.clickListener);
                view.addView(button);
            }
        }
        return view;
    }

    @Override
    public String getPageName() {
        return "home";
    }
}
