/*
 * Holds a public mutable count and a private enabled flag that is read through getEnabled. create
 * and the one-argument constructor leave enabled false, while createWithFlag sets it.
 */
package com.brivotec.comment.event;

public class Tally {

    public int count;
    private boolean enabled;

    public static Tally create(int count) {
        return new Tally(count);
    }

    public static Tally createWithFlag(int count, boolean flag) {
        return new Tally(count, flag);
    }

    public Tally(int count) {
        this.count = count;
    }

    public Tally(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

}
