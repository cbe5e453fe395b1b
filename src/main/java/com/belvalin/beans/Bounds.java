package com.belvalin.beans;

/**
 * Plain edge coordinates. Nothing here keeps left below right or top below bottom.
 */
public class Bounds {

    public int top;
    public int left;
    public int right;
    public int bottom;

    /**
     * The "conf" values of a headline config: start, end, sendtoall and interval.
     */
    public int start;
    public int end;
    public int sendToAll;
    public int interval;

}
