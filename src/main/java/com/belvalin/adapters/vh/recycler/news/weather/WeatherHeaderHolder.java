/*
 * Header row of a news list that shows the chosen city and, when given, a weather card; each opens
 * another screen on click. Data arrives through showWeather and updateLocationLabel, not through
 * bindItem, which does nothing. The constructor reads the current language and loads the matching
 * weather description bundle into static fields shared by all instances, so each language's XML is
 * parsed at most once per process. showWeather hides the card for null, and otherwise binds
 * temperatures, a localized description, the update time and an icon. The card is hidden again
 * when the data is 12 or more hours old.
 */
package com.belvalin.adapters.vh.recycler.news.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.support.XmlBundleReader;
import com.belvalin.timeago.FullTimeFormatter;
import com.belvalin.timeago.RelativeTimeFormatter;
import com.belvalin.statistics.Analytics;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeatherHeaderHolder extends NewsItemViewHolder{
    /**
     * Static, so the language read by the most recently constructed holder applies to every
     * instance's description lookups.
     */
    private static String language;
    private static Bundle hiDescriptions;
    private static Bundle enDescriptions;
    /**
     * Passed to the city picker as the "city" extra; updateLocationLabel only toggles labels and
     * does not change it.
     */
    private String city = "";

    private View locationLayout;
    private View weatherLayout;

    private TextView updateTimeView;
    private TextView primaryView;
    private TextView detailView;
    private TextView locationChangeView;
    private TextView locationChooseView;
    private TextView highTempView;
    private TextView lowTempView;
    private TextView nowTempView;
    private ImageView iconView;

    private WeatherInfo weather;

    public WeatherHeaderHolder(View itemView, String city) {
        super(itemView);

        this.city = city;

        initLocationViews();
        initWeatherViews();
    }

    private void initLocationViews(){
        //初始化地理位置视图
        locationLayout = findViewById(R.id.rl_header_location_layout);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCityPicker();
            }
        });

        locationChangeView = (TextView) findViewById(R.id.tv_header_location_change);
        locationChooseView = (TextView) findViewById(R.id.tv_header_location_choose);
        updateLocationLabel(city);
    }

    private void initWeatherViews(){
        //初始化天气视图
        language = LanguageManager.getInstance().getLanguage(getContext());

        loadWeatherDescriptions();

        weatherLayout = findViewById(R.id.ll_weather_layout);
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeatherClicked();
            }
        });

        updateTimeView = (TextView) findViewById(R.id.tv_weather_update_time);
        highTempView = (TextView) findViewById(R.id.tv_weather_temp_high);
        lowTempView = (TextView) findViewById(R.id.tv_weather_temp_low);
        nowTempView = (TextView) findViewById(R.id.tv_weather_temp_now);

        primaryView = (TextView) findViewById(R.id.tv_weather_primary);
        detailView = (TextView) findViewById(R.id.tv_weather_detail);

        iconView = (ImageView) findViewById(R.id.iv_weather_pic);
    }

    private void loadWeatherIcon() {

        // The icon address is built from the icon code. The left margin computed next is (screen
        // width − 30dp)/2 − 60dp: on a 1080px-wide screen at 3px per dp, (1080 − 90)/2 − 180 =
        // 315px, with a fixed 6dp right margin.
        ImageLoader.getInstance().displayImage(buildIconUrl(weather.iconCode), iconView, ImageOptions.getWeatherOptions());

        //设置icon的布局 (todo: 如何自适应icon的左/上margin呢?)
        int horizontalMargin = (ScreenUtils.getScreenSize(getContext()).x - ScreenUtils.dpToPx(getContext(), 30f))/2
                                    - ScreenUtils.dpToPx(getContext(), 60f);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

        params.setMargins(horizontalMargin, 0, ScreenUtils.dpToPx(getContext(), 6f), 0);

        iconView.setLayoutParams(params);

    }

    private void onWeatherClicked() {
        // Does nothing until weather with a non-empty page address has been bound; a click then
        // opens that page in BrowserActivity and logs the event to both analytics services.
        if (weather != null && !TextUtils.isEmpty(weather.weatherPage)) {
            BrowserActivity.start(getContext(),
                    weather.weatherPage);

            FlurryAgent.logEvent("click_weather");
            Analytics.logWeatherClicked();
        }
    }

    private void loadWeatherDescriptions(){
        // Languages other than en and hi load no bundle, so getWeatherDescription returns "" for
        // them.
        if (language.equalsIgnoreCase("en") && enDescriptions == null) {
            //加载英文天气描述
            enDescriptions = XmlBundleReader.readBundle(getContext().getResources(), R.xml.weather_desc_en);
        } else if (language.equalsIgnoreCase("hi") && hiDescriptions == null) {
            //加载印地语天气描述
            hiDescriptions = XmlBundleReader.readBundle(getContext().getResources(), R.xml.weather_desc_hi);
        }
    }

    private String buildIconUrl(String icon){
        return "http://static.sample-host.example/images/weather/" + icon + ".png";
    }

    private void bindWeather(WeatherInfo weatherInfo) {
        weather = weatherInfo;

        // The field is set before the null check, so a null clears any earlier weather and turns
        // onWeatherClicked into a no-op.
        if (weather == null) {
            return;
        }

        //逻辑: 超过半天的天气不显示
        int intervalInHours = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), weatherInfo.updateTime * 1000L);

        // updateTime is in seconds and is scaled to milliseconds for the comparison. Data 12 or
        // more hours old hides the whole card and skips the rest of the binding.
        if (intervalInHours >= 12) {
            weatherLayout.setVisibility(View.GONE);
            return;
        }

        //显示温度
        nowTempView.setText(formatTemperature(weather.temperature));
        highTempView.setText(formatTemperature(weather.high));
        lowTempView.setText(formatTemperature(weather.low));

        //显示天气描述
        String description = getWeatherDescription(weather.iconCode);
        if(!TextUtils.isEmpty(description)){
            //英文天气描述格式: Obscured,  Fog
            if(description.contains(",")){
                // Only the first two comma-separated parts are shown, and the text after the comma
                // keeps its leading space, so "Obscured, Fog" gives "Obscured" and " Fog".
                String[] texts = description.split(",");
                primaryView.setText(texts[0]);
                detailView.setText(texts[1]);
                detailView.setVisibility(View.VISIBLE);
            }else{
                primaryView.setText(description);
                detailView.setVisibility(View.GONE);
            }
        }

        // 天气更新时间
        String updatedDate = FullTimeFormatter.getInstance().formatEpoch(weather.updateTime);
        if (!TextUtils.isEmpty(updatedDate)) {
            updateTimeView.setText(getContext().getString(R.string.updated)  + ":" + updatedDate);
        }

        //加载icon
        loadWeatherIcon();
    }

    private String formatTemperature(int temperature) {
        return String.format("%d℃", temperature);
    }

    /**
     * Returns "" when the language has no loaded bundle. A key missing from a loaded bundle gives
     * null from Bundle.getString, which the caller's TextUtils.isEmpty check treats like empty,
     * leaving the previous description text in place.
     */
    private String getWeatherDescription(String key){
        if(language.equalsIgnoreCase("en")){
            if (enDescriptions == null) {
                return "";
            }

            return enDescriptions.getString(key);
        }

        if(language.equalsIgnoreCase("hi")){
            if (hiDescriptions == null) {
                return "";
            }

            return hiDescriptions.getString(key);
        }

        return "";
    }

    /**
     * Without a network connection it only shows a toast; otherwise it starts SelectCityActivity
     * with the holder's city.
     */
    public void openCityPicker(){
        if(!ScreenUtils.isNetworkConnected(getContext())){
            ToastUtils.show(getContext(), R.string.no_network);
            return;
        }

        Intent intent = new Intent(getContext(), SelectCityActivity.class);
        intent.putExtra("city", city);
        getContext().startActivity(intent);
    }

    @Override
    public void bindItem(int position, NewsItem newsItem) {

    }

    @Override
    protected void onItemClicked(NewsItem newsItem, OnItemClickListener<NewsItem> clickListener) {

    }

    /**
     * The card is made visible and the shown event is logged before bindWeather runs, and
     * bindWeather may still hide the card when the data is stale.
     */
    public void showWeather(WeatherInfo weather) {
        if(weather == null){
            weatherLayout.setVisibility(View.GONE);
        }else{
            weatherLayout.setVisibility(View.VISIBLE);
            Analytics.logWeatherShown();
            bindWeather(weather);
        }
    }

    public void updateLocationLabel(String city){
        // An empty city, or one that lowercased equals the local string, shows the "choose" label;
        // any other city shows the "change" label.
        if(TextUtils.isEmpty(city) || city.toLowerCase().equals(getContext().getString(R.string.local))){
            locationChangeView.setVisibility(View.GONE);
            locationChooseView.setVisibility(View.VISIBLE);
        }else{
            locationChangeView.setVisibility(View.VISIBLE);
            locationChooseView.setVisibility(View.GONE);
        }
    }
}
