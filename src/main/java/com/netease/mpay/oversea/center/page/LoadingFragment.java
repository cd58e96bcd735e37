package com.netease.mpay.oversea.center.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.netease.mpay.oversea.ui.usercenter.BasePage;

/** Shown while the user centre's entries load. */
public class LoadingFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code; no layout resource is needed.
        return new ProgressBar(activity);
    }

    /** A sign-in the centre opened at once (bind of a channel) has ended: nothing is left to show. */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the whole dialog, whatever the request or result code.
        dialogHelper.finish();
    }

    @Override
    public String getPageName() {
        return "loading";
    }
}
