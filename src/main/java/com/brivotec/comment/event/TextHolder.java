/*
 * Carries one String in a final field that the constructor sets.
 */
package com.brivotec.comment.event;

/**
 * Hold a string.
 */
public class TextHolder {

    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }

}
