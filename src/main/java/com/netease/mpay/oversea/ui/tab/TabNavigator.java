package com.netease.mpay.oversea.ui.tab;

/** Moves between the user centre's tabs. */
public interface TabNavigator {
}
