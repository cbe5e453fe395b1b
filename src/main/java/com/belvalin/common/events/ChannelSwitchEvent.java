package com.belvalin.common.events;

import android.content.Intent;

/**
 * Local-news and channel events: 2 a location result (status 1 found, with city name and key;
 * status 2 failed), 3 the location tip was closed, 4 show the current channel, 5 an activity
 * result for the location finder (requestCode, resultCode, data). action is what the location
 * code did.
 */
public class ChannelSwitchEvent {
    public int type;
    public int status;
    public int action;
    public String cityName;
    public String cityKey;
    public int requestCode;
    public int resultCode;
    public Intent data;
}
