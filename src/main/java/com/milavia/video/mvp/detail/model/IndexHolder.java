/*
 * Pairs a fixed private index with a public, changeable value; matchesIndex compares only the
 * index.
 */
package com.milavia.video.mvp.detail.model;

public class IndexHolder {
    private int index;
    public int value = 0;

    public IndexHolder(int index, int value) {
        this.index = index;
        this.value = value;
    }

    public boolean matchesIndex(int index) {
        return this.index == index;
    }
}
