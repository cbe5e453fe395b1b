/*
 * Supplies a base host URL; ApiHosts loads one by reflection as a mock host.
 */
package com.belvalin.hostconfig;

public interface HostProvider {
    /**
     * 获取Host抬头
     */
    String getUrl();
}
