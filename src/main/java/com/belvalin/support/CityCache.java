/*
 * Caches a city list as one JSON array in the file city.json under the SDK cache directory; each
 * save, load and delete runs on a new background thread. loadCities reads the whole file, parses
 * it with TopicParser and posts the result to the callback on the main thread through mainHandler.
 * A JSON error delivers an empty list instead. A missing or unreadable file reads as an empty
 * string, which JSON parsing rejects, so that case also gives an empty list.
 */
package com.belvalin.support;

import android.os.Handler;
import android.os.Looper;

import com.brivotec.utils.storage.CacheDirs;
import com.brivotec.utils.io.IoUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.SearchableItem;
import com.belvalin.parser.TopicParser;
import com.simple.database.callback.ResultCallback2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CityCache {

  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void deleteCityCacheAsync() {
    new Thread() {
      @Override
      public void run() {
        CityCache.deleteCityCache();
      }
    }.start();
  }

  /**
   * When callback is null the file is still read and turned into a JSONArray, but parsing into
   * items and delivery are skipped.
   */
  public static void loadCities(final ResultCallback2<List<SearchableItem>> callback) {
    new Thread() {
      @Override
      public void run() {
        try {
          JSONArray cityArray = new JSONArray(CityCache.readCityJson());
          if (callback != null)
            CityCache.deliverCities(callback, cityParser.parse(cityArray));
        } catch (JSONException e) {
          e.printStackTrace();
          if (callback != null)
            CityCache.deliverCities(callback, new ArrayList<SearchableItem>());
        }
      }
    }.start();
  }

  /**
   * Posting through the main-looper handler means onResult runs on the main thread, whichever
   * thread calls this.
   */
  static void deliverCities(final ResultCallback2<List<SearchableItem>> callback,
                            final List<SearchableItem> cities) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.onResult(cities);
      }
    });
  }

  public static void saveCityCacheAsync(final JSONArray cities) {
    new Thread() {
      @Override
      public void run() {
        CityCache.writeCityFile(cities);
      }
    }.start();
  }

  static void deleteCityCache() {
    deleteCityFile();
  }

  static String readCityJson() {
    return readCityFile();
  }

  private static void writeCityFile(JSONArray jsonArray) {
    String dir = CacheDirs.getCacheDirPath(BelvaLinSdk.getContext());
    File cityFile = new File(dir + "city.json");
    try {
      if (!cityFile.exists())
        cityFile.createNewFile();
      // Opening the PrintWriter truncates any existing content, so each save replaces the whole
      // array.
      PrintWriter writer = new PrintWriter(cityFile);
      String fileData = jsonArray.toString();
      writer.print(fileData);
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static void deleteCityFile() {
    String dir = CacheDirs.getCacheDirPath(BelvaLinSdk.getContext());
    File cityFile = new File(dir + "city.json");
    if (cityFile.exists())
      cityFile.delete();
  }

  private static String readCityFile() {
    BufferedReader reader = null;
    try {
      String dir = CacheDirs.getCacheDirPath(BelvaLinSdk.getContext());
      File cityFile = new File(dir + "city.json");
      reader = new BufferedReader(new FileReader(cityFile));
      String line = "";
      StringBuilder content = new StringBuilder();
      // Lines are joined without their line breaks, which is harmless for JSON text because breaks
      // can only be whitespace between tokens.
      while ((line = reader.readLine()) != null)
        content.append(line);
      return content.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The reader is closed on every path, including the exception path.
      IoUtils.closeQuietly(reader);
    }
    return "";
  }

  /**
   * One parser instance serves every loadCities call.
   */
  static TopicParser cityParser = new TopicParser();
}
