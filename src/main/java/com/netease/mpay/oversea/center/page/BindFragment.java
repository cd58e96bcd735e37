package com.netease.mpay.oversea.center.page;

/** Shows the bind entry's title, as FallbackFragment does; PageRouter sends "bind" to BindAccountFragment. */
public class BindFragment extends FallbackFragment {
}
