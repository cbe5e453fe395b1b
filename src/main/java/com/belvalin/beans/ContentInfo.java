/*
 * Holds fetched page content; the private constructor leaves create() as the only way to build
 * one.
 */
package com.belvalin.beans;

import org.json.JSONArray;

public class ContentInfo {

    public String url;
    public String title;
    public String summary;
    public String image;
    public JSONArray items;

    private ContentInfo() {
    }

    public static ContentInfo create() {
        return new ContentInfo();
    }
}
