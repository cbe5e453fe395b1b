/*
 * Reads a current-conditions weather response into a WeatherInfo, with an optional nested
 * WeatherInfo for tomorrow. parse gives null unless the status is "ok", ignoring case. Both
 * today's code and tomorrow's code go through normalizeCode to get their icon codes.
 */
package com.belvalin.parser;

import android.text.TextUtils;

import com.belvalin.beans.WeatherInfo;

import org.json.JSONObject;

public class WeatherParser implements ResponseParser<WeatherInfo, JSONObject> {
    /**
     * Codes that start with "d" or "n" lose that first letter, and a remainder that parses as zero
     * becomes "000". Example: "d12" gives "12", while "n0" and "d000" both give "000". Other
     * codes, and null or empty codes, are returned unchanged.
     */
    private String normalizeCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }

        if (code.startsWith("d") || code.startsWith("n")) {
            code = code.substring(1, code.length());
            // code is 000, if weather code equals zero.
            if (Integer.parseInt(code) == 0) {
                code = "000";
            }
        }

        return code;
    }

    @Override
    public WeatherInfo parse(JSONObject response) {
        if (response == null) {
            return null;
        }

        String status = response.optString("status");
        if (TextUtils.isEmpty(status) || !"ok".equalsIgnoreCase(status)) {
            return null;
        }

        WeatherInfo weatherInfo = new WeatherInfo();
        // Missing numeric fields become 0 through optLong and optInt.
        weatherInfo.locationId = response.optLong("lid");
        weatherInfo.weatherPage = response.optString("weather_page");
        weatherInfo.code = response.optString("code");
        weatherInfo.iconCode = normalizeCode(weatherInfo.code);

        weatherInfo.weatherName = response.optString("wn");
        weatherInfo.station = response.optString("station");
        weatherInfo.localTime = response.optString("localtime");

        weatherInfo.temperature = response.optInt("temp");
        weatherInfo.feelsLike = response.optInt("feel");
        weatherInfo.uvIndex = response.optInt("uv");
        weatherInfo.updateTime = response.optLong("update");
        weatherInfo.high = response.optInt("high");
        weatherInfo.windSpeed = response.optInt("ws");
        weatherInfo.low = response.optInt("low");
        weatherInfo.humidity = response.optInt("rh");

        // The tomorrow object is optional. When it is missing, tomorrow stays unset.
        JSONObject tomorrowJson = response.optJSONObject("tomorrow");

        if (tomorrowJson != null) {
            // Tomorrow's entry fills only high, low, code and icon code. Its other fields stay at
            // their defaults.
            WeatherInfo info = new WeatherInfo();
            info.high = tomorrowJson.optInt("high");
            info.low = tomorrowJson.optInt("low");
            info.code = tomorrowJson.optString("code");
            info.iconCode = normalizeCode(info.code);
            weatherInfo.tomorrow = info;
        }

        return weatherInfo;
    }
}
