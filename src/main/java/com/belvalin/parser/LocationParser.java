/*
 * Pulls the coordinates of the first result out of a geocoding JSON response and joins them into
 * one string. Any non-ok status or empty result list gives null.
 */
package com.belvalin.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser implements ResponseParser<String, JSONObject> {
    @Override
    public String parse(JSONObject response) {
        if (response == null) {
            return null;
        }

        String status = response.optString("status");
        // Only a status equal to "ok", ignoring case, continues. A missing or different status
        // returns null.
        if (TextUtils.isEmpty(status) || !"ok".equalsIgnoreCase(status)) {
            return null;
        }

        JSONArray results = response.optJSONArray("results");
        if (results == null || results.length() == 0) {
            return null;
        }

        // Only the first result is used, and any later results are ignored.
        JSONObject first = results.optJSONObject(0);
        JSONObject geometry = first.optJSONObject("geometry");
        JSONObject location = geometry.optJSONObject("location");
        Object lat = location.opt("lat");
        Object lng = location.opt("lng");
        if (lat != null && lng != null) {
            // The values are joined with a hyphen as returned, for example lat 1.5 and lng 2.5
            // give "1.5-2.5".
            return lat.toString() + "-" + lng.toString();
        }

        return null;
    }
}
