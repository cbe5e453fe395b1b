/*
 * Holds a named option and whether it is enabled.
 */
package com.belvalin.beans;

public class Option {

    public String name;
    public boolean enabled;
}
