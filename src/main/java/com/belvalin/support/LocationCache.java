/*
 * Keeps the last known longitude and latitude as strings, both in static fields and in the
 * "loc.config" preferences. Getters return the in-memory value when it is set, and otherwise load
 * it from preferences when a context is given. saveLocation updates both places.
 */
package com.belvalin.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

public final class LocationCache {

  private static String longitude = "";

  private static String latitude = "";

  public static String getLongitude(Context context) {

    // While the value is empty, each call reads preferences again until a stored value is found.
    if (!TextUtils.isEmpty(longitude))
      return longitude;

    if (context != null) {
      SharedPreferences savedLoc = context.getSharedPreferences("loc.config", Context
          .MODE_PRIVATE);
      longitude = savedLoc.getString("long", "");
    }

    return longitude;
  }

  public static String getLatitude(Context context) {

    if (!TextUtils.isEmpty(latitude))
      return latitude;

    if (context != null) {
      SharedPreferences savedLoc = context.getSharedPreferences("loc.config", Context
          .MODE_PRIVATE);
      latitude = savedLoc.getString("lat", "");
    }

    return latitude;
  }


  public static void saveLocation(Context context, Location location) {

    if (context == null || location == null)
      return;

    // String.valueOf on a double, for example 116.4 becomes "116.4".
    longitude = String.valueOf(location.getLongitude());
    latitude = String.valueOf(location.getLatitude());

    context.getSharedPreferences("loc.config", Context.MODE_PRIVATE)
        .edit().putString("long", longitude)
        .putString("lat", latitude)
        .apply();
  }

}
