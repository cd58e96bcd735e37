package com.netease.mpay.oversea.security.ui;

import com.netease.mpay.oversea.center.page.FallbackFragment;

/** Routed by PageRouter; shows the entry until its own page is written. */
public class RestoreSetPwdFragment extends FallbackFragment {
}
