package com.netease.mpay.oversea.center.page;

/** Routed by PageRouter; shows the entry until its own page is written. */
public class NavigationFragment extends FallbackFragment {
}
