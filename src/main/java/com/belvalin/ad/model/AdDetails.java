package com.belvalin.ad.model;

/**
 * What an ad carries besides its texts: count is the number of media (cover images) it has, so
 * 0 means a text-only ad.
 */
public class AdDetails {
    public int count = 0;
}
