/*
 * Handles location calls: the city catalogue, the user's origin and current city, IP-based city
 * lookup, weather by coordinates, and address lookups through the Google Maps geocoding service.
 * Most calls queue Volley requests with addRequest and report parsed results with a null first
 * callback argument. Failures go to ApiErrorListener, which is built with the request URL. The
 * parsers are static, so all instances share them, and they also share the requesting flag, which
 * lets only one geocode call run at a time. City lists are parsed off the main thread and
 * delivered back on it, while the raw array is cached through CityCache.
 */
package com.belvalin.api;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivotec.utils.crypto.UrlUtils;
import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.ChannelSyncParser;
import com.belvalin.parser.LocationParser;
import com.belvalin.parser.TopicParser;
import com.belvalin.parser.WeatherParser;
import com.belvalin.support.CityCache;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationApi extends BaseApi {
    private static TopicParser locationParser = new TopicParser();
    private static WeatherParser weatherParser = new WeatherParser();
    private static LocationParser cityParser = new LocationParser();
    /**
     * Set when geocodeAddress queues a request and cleared in either its success or its error
     * listener. While it is true, further geocodeAddress calls return at once without touching
     * their callback.
     */
    private static boolean requesting = false;

    /**
     * With a null callback nothing is parsed and the array is not cached either. Otherwise a new
     * thread parses the array, and the list is posted to the main looper so the callback runs on
     * the UI thread.
     */
    private void parseAndCacheCities(final JSONArray array, final ResponseCallback<List<SearchableItem>> callback) {
        if (callback != null) {
            Thread parseThread = new Thread() {
                @Override
                public void run() {
                    final List<SearchableItem> list = locationParser.parse(array);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null, list);
                        }
                    });
                }
            };
            parseThread.start();
            CityCache.saveCityCacheAsync(array);//可能未完成真正的解析，但是先存起来
        }
    }


    public void reportOriginCity(Address address, final ResponseCallback<SearchableItem> callback) {
        // A missing address short-circuits: the callback receives a null item and no request is
        // sent.
        if (address == null) {
            if (callback != null){
                callback.onResult(null, null);
            }
            return;
        }
        String url = ApiHosts.apiV1Url + "users/mine/origin_city/";
        JSONObject body = new JSONObject();
        // Each address level is slugged by TopicParser.toSlug before it is put in the body.
        putJsonValue(body, "level1", TopicParser.toSlug(address.getAdminArea()));
        putJsonValue(body, "level2", TopicParser.toSlug(address.getSubAdminArea()));
        putJsonValue(body, "locality", TopicParser.toSlug(address.getLocality()));

        sendJsonBodyRequest(Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onResult(null, new TopicParser().parseTopic(jsonObject));
                }
            }
        }, callback);
    }


    public void fetchCities(final ResponseCallback<List<SearchableItem>> callback) {
        String url = ApiHosts.apiV4Url + "categories/cities/";
        sendArrayRequest(Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                // Parsing and caching are handed off, so the network listener returns as soon as
                // the thread is started.
                parseAndCacheCities(array, callback);
            }
        }, callback);
    }

    public void geocodeAddress(String latlng, final ResponseCallback<String> callback) {
        if(requesting){
            return;
        }
        requesting = true;
        // The public geocoding host is used unless DeveloperConfig supplies a non-empty override
        // URL.
        String host = "https://maps.googleapis.com";
        if (!TextUtils.isEmpty(DeveloperConfig.getInstance().getUrl())) {
            host = DeveloperConfig.getInstance().getUrl();
        }
        String url = host + "/maps/api/geocode/json?address=" + latlng + "&language=en";
        // Kept so the wrapping error listener below can clear requesting first and then pass the
        // error on for the usual handling.
        final Response.ErrorListener errorListener = new ApiErrorListener<>(callback, url);
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requesting = false;
                        if (callback != null) {
                            callback.onResult(null, cityParser.parse(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requesting = false;
                        errorListener.onErrorResponse(error);
                    }
                });

        addRequest(request);
    }


    public void fetchWeather(String latitude, String longitude, String cityid, final ResponseCallback<WeatherInfo> callback) {
        // Coordinates are passed through UrlUtils.encrypt first, then URL-encoded, so the codec output is
        // safe as query values.
        String latitudeEncode = UrlUtils.encrypt(latitude);
        String longitudeEncode = UrlUtils.encrypt(longitude);

        String url = ApiHosts.apiV1Url + "categories/local/weather/";
        url = url +"?weather_lat=" + URLEncoder.encode(latitudeEncode) + "&weather_lng=" + URLEncoder.encode(longitudeEncode);
        // city_id is added only when a non-empty id is given.
        if (!TextUtils.isEmpty(cityid)) {
            url += "&city_id=" + cityid;
        }
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (callback != null) {
                            callback.onResult(null, weatherParser.parse(object));
                        }
                    }
                }, new ApiErrorListener<>(callback, url));

        addRequest(request);
    }

    public void updateCity(final String cityid, final String cityname, boolean auto, final ResponseCallback<Boolean> callback) {
        String url = ApiHosts.apiV2Url + "users/mine/city/";
        JSONObject body = new JSONObject();
        // The slug of cityid goes into name. custom is sent as 1 or 0 from the customize-category
        // setting, and cate_version is fixed at 10.
        putJsonValue(body, "name", TopicParser.toSlug(cityid));
        putJsonValue(body, "custom", CustomizeCategoryConfig.getInstance().isCustomizeCate() ? 1 : 0);
        putJsonValue(body, "auto_located", auto);
        putJsonValue(body, "cate_version", 10);
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (callback != null) {
                            // A new parser is built for each response because it carries the id
                            // and name this call was made with.
                            ChannelSyncParser parser = new ChannelSyncParser(cityid, cityname);
                            callback.onResult(null, parser.parse(object));
                        }
                    }
                }, new ApiErrorListener<>(callback, url));
        addRequest(request);
    }

    public void fetchIpCity(final ResponseCallback<JSONObject> callback) {
        String url = ApiHosts.apiV1Url + "apps/ip2city/";
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            // The response object is handed over unparsed.
                            callback.onResult(null, response);
                        }
                    }
                }, new ApiErrorListener<>(callback, url));

        addRequest(request);
    }
}
