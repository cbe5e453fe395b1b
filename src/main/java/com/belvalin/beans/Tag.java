/*
 * Holds a label, its position and a count that starts at zero.
 */
package com.belvalin.beans;

public class Tag {
    public int count = 0;
    public String label;
    public int position;

    public Tag() {
        super();
    }

    public Tag(String label, int position) {
        this.label = label;
        this.position = position;
    }
}
