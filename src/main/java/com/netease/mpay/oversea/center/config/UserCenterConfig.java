package com.netease.mpay.oversea.center.config;

import com.netease.mpay.oversea.ui.usercenter.Entrance;

import java.util.ArrayList;

/** The user centre's entries as the account server lists them. */
public class UserCenterConfig {
    /**
     * Both start empty so a loader can add to them directly.
     */
    public ArrayList<Entrance> entrances = new ArrayList<>();
    public ArrayList<String> groups = new ArrayList<>();
}
