/*
 * A named callback type for results that deliver a list of ChannelItem objects.
 */
package com.belvalin.db.callback;

import com.belvalin.beans.ChannelItem;
import com.simple.database.callback.ResultCallback2;

import java.util.List;

public interface ChannelListCallback extends ResultCallback2<List<ChannelItem>> {}
