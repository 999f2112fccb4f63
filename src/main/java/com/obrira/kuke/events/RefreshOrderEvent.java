package com.obrira.kuke.events;

/**
 * 订单列表需要刷新
 */
public class RefreshOrderEvent {
}
