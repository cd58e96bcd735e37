package com.netease.mpay.oversea.bind.info;

import com.netease.mpay.oversea.center.config.UserCenterConfig;

/** The user centre's entries for the signed-in account. */
public class UserCenterInfo extends UserCenterConfig {
}
