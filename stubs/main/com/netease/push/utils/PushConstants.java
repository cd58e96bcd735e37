package com.netease.push.utils;

/**
 * Stand-in for the push client SDK's constants (the SDK is not served anywhere): the day-of-month
 * mask of a monthly repeating local notification.
 */
public class PushConstants {
    /** Day 1..31 of the month as bit (day-1). */
    public static int MONTH_DAY(int day) {
        return 1 << (day - 1);
    }
}
