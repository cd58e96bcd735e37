package com.netease.mpay.oversea.viewmodel;

/**
 * 数据传递中间介
 * 该类用于函数调用之间，类与类之间传值的使用
 */
public class Event {
}
