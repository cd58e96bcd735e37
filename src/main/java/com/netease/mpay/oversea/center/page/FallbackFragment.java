package com.netease.mpay.oversea.center.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.usercenter.BasePage;

/** The page of an entry this build has no page for: it shows the entry's title. */
public class FallbackFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(activity);
        // With no entry the label is empty rather than throwing.
        view.setText(entrance == null ? "" : entrance.text);
        return view;
    }

    @Override
    public String getPageName() {
        // Without an entry "fallback" names the page; otherwise the entry's key does.
        return entrance == null ? "fallback" : entrance.key;
    }
}
