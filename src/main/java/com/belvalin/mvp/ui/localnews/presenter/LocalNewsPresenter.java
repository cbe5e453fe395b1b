/*
 * Stores location and weather for local news in LocalNewsSettings and fetches them through the
 * LocalNewsNet service. fetchWeather uses the stored latitude and longitude, or falls back to
 * geocoding the stored address via fetchLatLng. Network results come back through callbacks that
 * hold this presenter. saveWeather writes or clears the stored weather, and getCachedWeather
 * rebuilds a WeatherInfo from those stored values for the view.
 */
package com.belvalin.mvp.ui.localnews.presenter;

import android.text.TextUtils;

import com.belvalin.listener.NewsListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.mvp.ui.localnews.city.CityRepository;
import com.belvalin.mvp.ui.localnews.prefs.LocalNewsSettings;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.network.api.LocalNewsNet;
import com.belvalin.network.api.NewsServiceFactory;
import com.brivotec.utils.ScreenUtils;

public class LocalNewsPresenter  extends BasePresenter {

  LocalNewsNet localNewsNet;
  boolean loading = false;

  public LocalNewsPresenter() {
    localNewsNet = NewsServiceFactory.getLocalNewsService();
  }

  /**
   * Passes null to the view when no city is stored.
   */
  public void fetchWeatherFromCache() {
    if (mvpView != null) {
      ((LocalNewsView)mvpView).showWeather(getCachedWeather());
    }
  }

  public void fetchWeather(boolean ipAsLast) {

    // Offline, nothing is requested and the view is not told.
    if (!ScreenUtils.isNetworkConnected(context)) {
      return ;
    }
    String latitude = LocalNewsSettings.getInstance().getLatitude();
    String longitude = LocalNewsSettings.getInstance().getLongitude();
    String cityKey = LocalNewsSettings.getInstance().getCityKey();

    // If either coordinate is missing, no weather request is made. The address is geocoded only
    // when ipAsLast is true and an address is stored.
    if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
      if (ipAsLast) {
        String address = LocalNewsSettings.getInstance().getAddress();
        if (!TextUtils.isEmpty(address)) {
          fetchLatLng(address);
        }
      }
    } else {
      localNewsNet.fetchWeather(latitude, longitude, cityKey, new WeatherCallback(this));
    }
  }

  public void saveLocationInfo(String address, String cityKey) {
    LocalNewsSettings.getInstance().setAddress(address);
    LocalNewsSettings.getInstance().setCityKey(cityKey);
  }

  /**
   * get latitude & longitude info
   */
  public void fetchLatLng(String address) {
    localNewsNet.fetchLatLng(address, new LatLngCallback(this));
  }

  /**
   * save weather info, or clear the saved location and weather when null
   */
  public void saveWeather(WeatherInfo weatherCode) {
    // Clears the address, city key and every weather field to empty or 0. Latitude and longitude
    // are left as they are, and cityId 0 makes getCachedWeather return null afterwards.
    if (weatherCode == null) {
      LocalNewsSettings.getInstance().setAddress("");
      LocalNewsSettings.getInstance().setCityKey("");

      LocalNewsSettings.getInstance().setWeatherCode("");
      LocalNewsSettings.getInstance().setCityId(0);
      LocalNewsSettings.getInstance().setCityName("");
      LocalNewsSettings.getInstance().setRegion("");
      LocalNewsSettings.getInstance().setCountry("");
      LocalNewsSettings.getInstance().setTemperature(0);
      LocalNewsSettings.getInstance().setHumidity(0);
      LocalNewsSettings.getInstance().setUpdateTime(0);

    } else {
      // Stored as text and parsed back by getCachedWeather, so a code of 800 is saved as "800" and
      // read back as 800.
      LocalNewsSettings.getInstance().setWeatherCode(String.valueOf(weatherCode.weatherCode));

      LocalNewsSettings.getInstance().setCityId(weatherCode.cityId);
      LocalNewsSettings.getInstance().setCityName(weatherCode.cityName);
      LocalNewsSettings.getInstance().setRegion(weatherCode.region);
      LocalNewsSettings.getInstance().setCountry(weatherCode.country);
      LocalNewsSettings.getInstance().setTemperature(weatherCode.temperature);
      LocalNewsSettings.getInstance().setHumidity(weatherCode.humidity);
      LocalNewsSettings.getInstance().setUpdateTime(weatherCode.updateTime);

    }
  }

  private WeatherInfo getCachedWeather() {
    long cityId = LocalNewsSettings.getInstance().getCityId();
    // A cityId of 0 means nothing is cached. An empty stored weather code leaves the field at its
    // default value.
    if (cityId != 0) {
      WeatherInfo weatherInfo = new WeatherInfo();
      weatherInfo.cityId = cityId;
      weatherInfo.cityName = LocalNewsSettings.getInstance().getCityName();
      weatherInfo.region = LocalNewsSettings.getInstance().getRegion();
      weatherInfo.country = LocalNewsSettings.getInstance().getCountry();
      weatherInfo.temperature = LocalNewsSettings.getInstance().getTemperature();
      weatherInfo.humidity = LocalNewsSettings.getInstance().getHumidity();
      weatherInfo.updateTime = LocalNewsSettings.getInstance().getUpdateTime();
      String weatherCode = LocalNewsSettings.getInstance().getWeatherCode();
      if (!TextUtils.isEmpty(weatherCode)) {
        weatherInfo.weatherCode = Integer.parseInt(weatherCode);
      }
      return weatherInfo;
    }
    return null;
  }

  public void fetchCityWithIp(NewsListener listener) {
    localNewsNet.fetchCityByIp(new CityIpCallback(this, listener));
  }

  public void fetchCities() {
    // Starts both the repository load and the network list request in the same call, and each
    // reports to its own callback.
    CityRepository.loadCities(new CityRepositoryCallback(this));
    localNewsNet.fetchCityList(new CityListNetCallback(this));
  }
}
