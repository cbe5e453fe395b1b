package com.belvalin.beans.read;

/**
 * How an article was read, for the reading reward: reading time, words, touches, scrolls and the
 * first and last touch point as {x, y}. Heights are in pixels.
 */
public class ReadRecord {
    public String newsId = "";
    public String category = "";
    public String contentType = "";
    public String seqId = "";
    public long readTime;
    public int words;
    public int touchTimes;
    public int scrollTimes;
    public int scrollOffset;
    public int articleHeight;
    public int screenHeight;
    public int[] firstTouchCoordinate;
    public int[] lastTouchCoordinate;
}
