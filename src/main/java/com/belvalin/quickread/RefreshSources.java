/*
 * Matches, ignoring case, the three sources that QuickReadManager refuses while a request is
 * pending.
 */
package com.belvalin.quickread;

/**
 * 快讯应用刷新状态判断类
 */
public class RefreshSources {

     static boolean isRefreshSource(String from) {
        return "app_create2".equalsIgnoreCase(from) ||
                "src_on_refresh".equalsIgnoreCase(from) ||
                "net_avl_refresh".equalsIgnoreCase(from);
    }
}
