/*
 * Holds a label's title, link, image and a float ratio.
 */
package com.belvalin.beans;

public class Label {

    public String title;
    public String url;
    public String image;
    public float ratio;
}
