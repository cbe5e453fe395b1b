package com.belvalin.beans;

/**
 * Weather of the user's city as the weather service reports it. Temperatures are whole degrees
 * Celsius and updateTime is in seconds. tomorrow carries only high, low and the codes.
 */
public class WeatherInfo {
    public long locationId;
    public String weatherPage = "";
    public String code = "";
    public String iconCode = "";
    public String weatherName = "";
    public String station = "";
    public String localTime = "";
    public int temperature;
    public int feelsLike;
    public int uvIndex;
    public long updateTime;
    public int high;
    public int low;
    public int windSpeed;
    public int humidity;
    public WeatherInfo tomorrow;
}
