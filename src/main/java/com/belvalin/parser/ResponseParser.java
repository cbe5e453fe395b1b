package com.belvalin.parser;

/**
 * This is specific parser for network response entities.
 *
 */
public interface ResponseParser<T, RESP> {
    /**
     * Turns one raw response into a T; each implementation decides how null or empty input is
     * handled.
     */
    T parse(RESP response);
}
