package com.belvalin.event;

/**
 * The follow feed came back empty because the user follows no source.
 */
public class NoSubscriptionEvent {
}
