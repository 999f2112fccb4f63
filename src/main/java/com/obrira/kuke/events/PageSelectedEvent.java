/*
 * Immutable event carrying the page name and the newly selected tab index, so listeners can ignore
 * other pages' tabs.
 */
package com.obrira.kuke.events;

/**
 * 分页标签切换: which 为页面名 (如 "evaluations"), tabIndex 为标签序号
 */
public class PageSelectedEvent {
    private final String which;
    private final int tabIndex;

    public PageSelectedEvent(String which, int tabIndex) {
        this.which = which;
        this.tabIndex = tabIndex;
    }

    public String getWhich() {
        return which;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
