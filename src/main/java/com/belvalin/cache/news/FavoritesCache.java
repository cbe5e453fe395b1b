/*
 * Favorites are stored as news rows in their own table. Conflicting inserts are ignored, so an
 * already saved copy is kept, and every row read back is marked liked.
 */
package com.belvalin.cache.news;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.beans.NewsItem;

import java.util.List;

public class FavoritesCache
  extends NewsCache
{
  public FavoritesCache()
  {
    super("favorites");
    setConflictAlgorithm(SQLiteDatabase.CONFLICT_IGNORE);
  }
  
  public List<NewsItem> getFavorites()
  {
    // Grouped favorites come first, newest rowid first, followed by up to 100 ungrouped ones in
    // rowid order.
    List<NewsItem> offlineFavorites = query("news_group!=0", null, "rowid desc", null);
    
    offlineFavorites.addAll(query("news_group=0", null, "rowid", "0,100"));
    return offlineFavorites;
  }
  
  @Override
  protected NewsItem fromCursor(Cursor cursor)
  {
    NewsItem news = super.fromCursor(cursor);
    news.liked = true;
    return news;
  }
}
