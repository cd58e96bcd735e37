/*
 * The side bar holds a single close control. Tapping it posts a Result event on the page's event
 * channel, the signal the user centre acts on to close.
 */
package com.netease.mpay.oversea.center.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.viewmodel.Result;
import com.netease.mpay.oversea.widget.SimpleClickListener;

/** The user centre's side bar: its close button ends the user centre. */
public class NavigationFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView close = new TextView(activity);
        // A fixed id lets other code and layouts find this button.
        close.setId(R.id.netease_mpay_oversea__uc_close);
        close.setText(R.string.netease_mpay_oversea__close);
        close.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The Result carries nothing; posting it is the whole close signal.
                postEvent(new Result());
            }
        });
        return close;
    }

    @Override
    public String getPageName() {
        return "navigation";
    }
}
