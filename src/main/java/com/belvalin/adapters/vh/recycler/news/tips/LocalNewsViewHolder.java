/*
 * Shows a local-news tip card that asks the user to confirm a detected city or choose another, and
 * talks to a LocationPresenter through the LocalNewsView callbacks. showCity stores the city and
 * sets located, which switches what the two buttons do, and a failed location clears that flag.
 * Confirming a located city uploads it through the presenter. A successful showUploadResult saves
 * the city to AutoLocationPrefs, broadcasts it and then posts a type 4 ChannelSwitchEvent.
 * Dismissing fades the card out and posts a type 3 event, while showLocation, showCities,
 * onLocateFailed, showWeather and showLatLng are empty.
 */
package com.belvalin.adapters.vh.recycler.news.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.statistics.Analytics;
import com.belvalin.common.events.ChannelSwitchEvent;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.R;

import java.util.List;

/**
 * <pre>
 *     desc   : 本地新闻
 * </pre>
 */

public class LocalNewsViewHolder extends NewsItemViewHolder implements LocalNewsView {
    private TextView confirmLocationTv;
    private TextView setLocationTv;
    private LocationPresenter locationPresenter;

    /**
     * Holds the last city passed to showCity; confirm uploads it, and a successful upload saves it
     * to AutoLocationPrefs.
     */
    private String cityName;
    private String cityKey;

    /**
     * True after showCity and false after a failed location; decides what both buttons do.
     */
    private boolean located = false;

    /**
     * Makes Local_tips_show log only on this holder's first bind.
     */
    private boolean tipsShown = false;

    public LocalNewsViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        locationPresenter = new LocationPresenter();
        // Attaching this holder as the view lets the presenter's results, such as
        // showUploadResult, come back here.
        locationPresenter.attach(getContext(), this);
    }

    /**
     * Posts a type 4 ChannelSwitchEvent on the default EventBus. It is called from both buttons
     * and after a successful upload.
     */
    private void postChooseLocation() {
        ChannelSwitchEvent event = new ChannelSwitchEvent();
        event.type = 4;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    private void fadeOutTips() {
        // Fades the whole item over 300 ms. The type 3 event is posted and the location status
        // saved only when the fade ends.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
        alphaAnim.setDuration(300L);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ChannelSwitchEvent event = new ChannelSwitchEvent();
                event.type = 3;
                de.greenrobot.event.EventBus.getDefault().post(event);
                AutoLocationPrefs.getInstance().saveLocationStatus("_auto_location_aleady");
            }
        });
        alphaAnim.start();
    }

    /**
     * Static, so it needs no holder instance. Receivers match the "com.belvalin.city" action and
     * read city_key, city_name and auto_located.
     */
    public static void broadcastCity(String cityKey, String cityName, boolean auto) {
        Intent intent = new Intent("com.belvalin.city");
        intent.putExtra("city_key", cityKey);
        intent.putExtra("city_name", cityName);
        intent.putExtra("auto_located", auto);
        BelvaLinApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Called from the constructor and again on every bind; each call sets new listeners that
     * replace the previous ones on the same views.
     */
    private void bindViews(View rootView) {
        setLocationTv = (TextView) rootView.findViewById(R.id.set_location_tv);
        confirmLocationTv = (TextView) rootView.findViewById(R.id.confirm_location_tv);
        rootView.findViewById(R.id.news_not_interesting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutTips();
            }
        });

        setLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When located, the button posts the choose-location event; when not located, it
                // fades the card out. Each path logs its own analytics event.
                if (located) {
                    Analytics.logEvent("Local_set_location");
                    postChooseLocation();
                } else {
                    Analytics.logEvent("Local_remove_local");
                    fadeOutTips();
                }
            }
        });

        confirmLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String where;
                // When located, the stored city is uploaded through the presenter; otherwise the
                // choose-location event is posted. The logged event name follows the branch taken.
                if (located) {
                    locationPresenter.uploadLocationCity(cityKey, cityName, true);
                    where = "Local_upload_city";
                } else {
                    postChooseLocation();
                    where = "Local_to_choose";
                }
                Analytics.logEvent(where);
            }
        });
    }

    private void handleLocationEvent(ChannelSwitchEvent event) {
        // Only type 2 events are handled. Status 1 shows the city, status 2 resets the button
        // texts and clears located, and any other status is ignored.
        if (event.type == 2) {
            if (event.status == 1) {
                // location found
                showCity(event.cityName, event.cityKey);
            } else if (event.status == 2) {
                // location failed
                setLocationTv.setText(R.string.dog_no);
                setLocationTv.setBackgroundResource(R.drawable.local_button_failed_bg);
                confirmLocationTv.setText(R.string.dog_yes);
                located = false;
                Analytics.logEvent("Local_get_location_failed");
            }
        }
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);
        bindViews(itemView);
        if (!tipsShown) {
            tipsShown = true;
            Analytics.logEvent("Local_tips_show");
        }
    }

    /**
     * Empty override, so this holder sets no item click listener.
     */
    @Override
    public void setItemClickListener(NewsItem newsItem, OnItemClickListener<NewsItem> itemClickListener) {

    }

    /**
     * Stores the city and switches both buttons to located mode, so a later confirm uploads this
     * name and key.
     */
    public void showCity(String name, String key) {
        cityName = name;
        cityKey = key;
        setLocationTv.setText(R.string.set_location);
        confirmLocationTv.setText(name);
        located = true;
        Analytics.logEvent("Local_get_location");
    }

    @Override
    public void showLocation(SearchableItem item) {

    }

    @Override
    public void showCities(boolean success, List<SearchableItem> items) {

    }

    @Override
    public void showUploadResult(boolean success) {
        // Only a successful upload saves the city, broadcasts it with auto set to false and, 100
        // ms later, posts the choose-location event.
        if (success) {
            AutoLocationPrefs.getInstance().saveCityName(cityName);
            AutoLocationPrefs.getInstance().saveCityKey(cityKey);
            broadcastCity(cityKey, cityName, false);
            setLocationTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postChooseLocation();
                }
            }, 100);
        }
        // Logs Local_upload_true or Local_upload_false.
        Analytics.logEvent("Local_upload_" + String.valueOf(success));
    }

    @Override
    public void onLocateFailed() {

    }

    @Override
    public void showWeather(WeatherInfo weatherInfo) {

    }

    @Override
    public void showLatLng(String lat) {

    }
}
