/*
 * Holds a campaign's pid and name, which stay empty until ReferrerParser fills them from the
 * install referrer.
 */
package com.belvalin.campaign;

public class Campaign {

    public String pid = "";
    public String name = "";

    @Override
    public String toString() {
        return "Campaign{" +
                "pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
