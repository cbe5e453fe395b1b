package com.belvalin.beans;

/**
 * When a channel of a language was last refreshed, in epoch milliseconds.
 */
public class CateRefresh {
    public String lang = "";
    public String cateName = "";
    public long lastRefresh;
}
