package com.netease.mpay.oversea.widget;

import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text; a tap goes to onLinkClick. */
public abstract class LinkSpan extends ClickableSpan {
    public abstract void onLinkClick(View widget);

    @Override
    public void onClick(View widget) {
        // Every tap is passed straight on; subclasses implement only onLinkClick.
        onLinkClick(widget);
    }
}
