package com.belvalin.event;

/**
 * The followed sources changed so much that the follow feed starts over.
 */
public class SubscribeResetEvent {
}
