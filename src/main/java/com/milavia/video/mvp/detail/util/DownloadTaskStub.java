package com.milavia.video.mvp.detail.util;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i;

/**
 * Only the path and the tag hold state. Every other method returns null, zero or false.
 */
public class DownloadTaskStub implements a_2 {
    private String path;
    private String tag = "";

    @Override
    public a_2 a(int i) {
        return null;
    }

    @Override
    public a_2 a(i listener) {
        return null;
    }

    /**
     * Stores the tag and returns this, so calls can be chained.
     */
    @Override
    public a_2 a(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public int e() {
        return 0;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public int h() {
        return 0;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public String k() {
        return null;
    }

    @Override
    public String l() {
        return null;
    }

    @Override
    public i m() {
        return null;
    }

    @Override
    public int n() {
        return 0;
    }

    @Override
    public long o() {
        return 0;
    }

    @Override
    public int p() {
        return 0;
    }

    @Override
    public long q() {
        return 0;
    }

    @Override
    public byte r() {
        return (byte) 0;
    }

    @Override
    public boolean s() {
        return false;
    }

    @Override
    public Throwable t() {
        return null;
    }

    @Override
    public Object u() {
        return null;
    }

    @Override
    public int v() {
        return 0;
    }

    @Override
    public int w() {
        return 0;
    }

    @Override
    public boolean x() {
        return false;
    }

    @Override
    public boolean y() {
        return false;
    }

    @Override
    public boolean z() {
        return false;
    }

    public DownloadTaskStub(String path) {
        this.path = path;
    }

    /**
     * Returns the path given to the constructor.
     */
    @Override
    public String f() {
        return this.path;
    }

    /**
     * Returns the last tag set, or "" if none was set.
     */
    @Override
    public String i() {
        return this.tag;
    }

    @Override
    public a_2.c a() {
        return null;
    }
}
