package com.netease.ntunisdk.base;

/** A rank query of the game; channels with no rank service ignore it. */
public class QueryRankInfo {
}
