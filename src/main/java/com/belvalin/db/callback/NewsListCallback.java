/*
 * A named callback type for results that deliver a list of NewsItem objects.
 */
package com.belvalin.db.callback;

import com.belvalin.beans.NewsItem;
import com.simple.database.callback.ResultCallback2;

import java.util.List;

public interface NewsListCallback extends ResultCallback2<List<NewsItem>> {}
