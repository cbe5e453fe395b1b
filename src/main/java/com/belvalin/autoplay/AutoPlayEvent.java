package com.belvalin.autoplay;

/**
 * Asks the for-you list to reload and start auto-play.
 */
public class AutoPlayEvent {
}
