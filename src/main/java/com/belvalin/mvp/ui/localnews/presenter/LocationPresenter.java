/*
 * Drives the location features of the local-news screen. It loads the city list from cache and
 * network, finds the user's city by GPS through LocationFinder with an IP lookup as fallback, and
 * then either shows the result in the view or saves and uploads it. The public isLocating flag is
 * shared by every locating path and keeps runs from overlapping. The IP path can succeed only once
 * cities has been filled, because matchCity checks the reported name against it. It also fetches
 * and caches weather in LocalNewsPrefs and, while attached, receives ChannelSwitchEvents so that
 * activity results reach the finder.
 */
package com.belvalin.mvp.ui.localnews.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsViewHolder;
import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.data.LocalNewsPrefs;
import com.belvalin.mvp.ui.localnews.location.LocationFinder;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LocationApi;
import com.belvalin.parser.TopicParser;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.R;
import com.belvalin.support.CityCache;
import com.belvalin.statistics.Analytics;
import com.belvalin.common.events.ChannelSwitchEvent;
import com.simple.database.callback.ResultCallback2;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocationPresenter extends BasePresenter<LocalNewsView> {

    /**
     * Last city list received from cache or network; null until one arrives, and a network
     * response replaces it with whatever that response carries.
     */
    private List<SearchableItem> cities;
    private LocationApi remote = ApiFactory.newLocationApi();
    /**
     * Created on the first startLocating call and reused; detach() resets and drops it.
     */
    private PermissionRequest locator;

    /**
     * Overwritten by fetchCities, fetchCitiesAndLocation and beginLocating, and nulled in
     * detach().
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created once and reused for later runs; each run installs a fresh LocatorCallback on it.
     */
    private LocationFinder locationFinder;

    /**
     * Blocks overlapping startLocating runs. It is cleared on a GPS hit or when the IP lookup
     * ends. It stays set if a run ends without either, for example on a GPS timeout.
     */
    public boolean isLocating = false;

    /**
     * Sent with updateCity and decides whether a successful upload stores the city as the
     * auto-located one; set through setAutoLocated.
     */
    private boolean autoLocated = false;
    
    /**
     * Rebuilds the last saved WeatherInfo from LocalNewsPrefs; a stored time of 0, which
     * saveWeather(null) writes, means nothing is cached and yields null.
     */
    private WeatherInfo loadCachedWeather() {
    	
    	long timestamp = LocalNewsPrefs.getInstance().getWeatherTime();
    	
		// 1. 有缓存 
		if (timestamp != 0) {
			WeatherInfo weather = new WeatherInfo();
			
			weather.updateTime = timestamp;
			
			weather.weatherName = LocalNewsPrefs.getInstance().getWeatherCondition();
			weather.localTime = LocalNewsPrefs.getInstance().getWeatherDate();

			weather.station = LocalNewsPrefs.getInstance().getWeatherLocation();

			weather.temperature = LocalNewsPrefs.getInstance().getTemperature();
			
			weather.high = LocalNewsPrefs.getInstance().getHighTemperature();
			
			weather.low = LocalNewsPrefs.getInstance().getLowTemperature();
		    
		    return weather;
		}
		
		// 2. 没缓存
		return null;
    }
    
    // start an async process for getting location, and receive a location in callback 
    private void beginLocating(final Activity activity, final boolean showInView) {
	
    	activityRef = new WeakReference<Activity>(activity);
    	
    	isLocating = true;
    	
    	// Because the finder is created only once, it keeps the activity from the first run; later
    	// runs update only this presenter's activityRef.
    	if (null == locationFinder) locationFinder = new LocationFinder(activity);
    	locationFinder.setCallback(new LocatorCallback(this, showInView));
    	locationFinder.start();
    }


    /**
     * Static and holding the presenter weakly, so the finder's callback does not keep a detached
     * presenter alive; once the presenter is collected, results are dropped silently.
     */
    private static class LocatorCallback implements LocationFinder.LocationCallback {
    	
    	WeakReference<LocationPresenter> presenterRef;
    	boolean showInView;
    	
    	public LocatorCallback(LocationPresenter presenter, boolean showInView) {
    		presenterRef = new WeakReference<LocationPresenter>(presenter);
    		
    		this.showInView = showInView;
		}
    	@Override
        public void onLocationFound(SearchableItem location) {
    		
    		LocationPresenter presenter = presenterRef.get();
    		if (presenter == null) return;
    		
    	    // A missing item or an empty keys value counts as a GPS failure and falls back to the
    	    // IP lookup with the same showInView.
    	    if (location == null || TextUtils.isEmpty(location.keys)) {
    	    	
                // try locate by IP address instead
    	    	presenter.locateByIp(showInView);
               
    	    } else {
    	    	presenter.handleLocated(location, showInView);
    	    }
        }
    }

    /**
     * Runs only for GPS results: the city name is logged twice, once as the located city and once
     * as a language-tagged choice, before it is applied and isLocating is cleared.
     */
    private void handleLocated(SearchableItem location, boolean showInView) {
        
        // record current city
        logLocatedCity(location.subtitle);
        
        logCityChoice(location.subtitle);
        
        // apply the new location
        applyLocation(location, showInView);
        
        // location finished !
        isLocating = false;
    }


    /**
     * Errors are passed on to the inner callback, which handles the failure.
     */
    private void fetchIpLocation(final ResponseCallback<JSONObject> callback) {
        remote.fetchIpCity(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(ApiResult error, JSONObject response) {
            	// With a null callback the response is dropped.
            	if (null != callback) {
					callback.onResponse(error, response);
				}
			}
        });
    }
    
    private void locateByIp(final boolean showInView) {
    	Analytics.trackIpLocation();
    	
    	fetchIpLocation(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(ApiResult error, JSONObject response) {
            	// got it
            	if (error == null && response != null && response.length() > 0) {
            		
            		// Cleared as soon as a usable response arrives, before parsing, so every exit
            		// below leaves no run active.
            		isLocating = false;
            		
            		try {
            			TopicParser parser = new TopicParser();
            			// If parsing throws, control lands in the catch and then in the shared
            			// failure path below.
            			SearchableItem location = parser.parseTopic(response);
            			
            			if (!TextUtils.isEmpty(location.subtitle)) {
            				// Only names found in cities are accepted; an unknown name, or cities
            				// still null, counts as a failure. The parsed item is applied, not the
            				// matching list entry.
            				if (matchCity(location.subtitle)) {
            					
            					// record current city
            		            logIpCity(location.subtitle);
            		            
            		            // apply the new location
            					applyLocation(location, showInView);
            					
            					return;
            				}
            			}
            			
            			// failed !
            			onLocateFailed(showInView);
            			return;
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	
            	// Reached when the request failed, the response is empty or parsing threw.
            	isLocating = false;
            	onLocateFailed(showInView);
            }
        });
    }
    

    /**
     * Example: with keys k, subtitle Name and showInView false, the status "k,Name" is stored and
     * k and Name are uploaded without a progress dialog; with showInView true only the view is
     * updated and nothing is saved. A null item does nothing.
     */
    private void applyLocation(SearchableItem location, boolean showInView) {
        if (location == null) {
            return;
        }

        if (showInView) {
            if (getView() != null) {
                getView().showLocation(location);
            }
        } else {

            AutoLocationPrefs.getInstance().saveLocationStatus(location.keys + "," + location.subtitle);

            // upload to server
            uploadLocationCity(location.keys, location.subtitle, false);
        }
    }

    /**
     * The view is told in both modes; only the background mode (showInView false) also posts a
     * type 2, action 1 ChannelSwitchEvent and stores the failed status string.
     */
    private void onLocateFailed(boolean showInView) {

        if (getView() != null) {
            getView().onLocateFailed();
        }
        
        // for FLURRY
        FlurryAgent.logEvent("Locate_failed");
        
        Analytics.trackEvent("Locate_failed");

        if (!showInView) {
            ChannelSwitchEvent event = new ChannelSwitchEvent();
            event.type = 2;
            event.action = 1;
            EventBus.getDefault().post(event);

            // 标记定位失败
            AutoLocationPrefs.getInstance().saveLocationStatus("_auto_location_failed");
        }
    }

    /**
     * A finishing activity counts as gone here, unlike LocationFinder's check, which looks only at
     * the reference.
     */
    private boolean isActivityGone() {
    	return activityRef == null 
    			|| activityRef.get() == null 
    			|| activityRef.get().isFinishing();
    }
    
    /**
     * Compares case-insensitively against each item's keys and subtitle; the loop does not stop at
     * a hit, so the last matching item wins. Example: "LONDON" matches an item whose subtitle is
     * "London". Returns true only when the winning item's keys is non-empty; a hit with empty keys
     * returns false but skips the city_not_match event.
     */
    private boolean matchCity(String city) {
    	
		String key = "";
		String name = "";
		
    	if (null != cities) {
    		String lowerCity = city.toLowerCase();
    		for (SearchableItem item : cities) {
				
    			if (lowerCity.equals(item.keys.toLowerCase()) ||
    				lowerCity.equals(item.subtitle.toLowerCase()) ) {
    				
    				key = item.keys;
    				name = item.subtitle;
    			}
			}
    	}
    	
    	if (TextUtils.isEmpty(name) && TextUtils.isEmpty(key)) {
    		Map<String, String>param = new HashMap<String, String>();
        	param.put("city", city);
        	FlurryAgent.logEvent("city_not_match", param);
    	}
    	
    	return TextUtils.isEmpty(key) == false;
    }

    /**
     * Action 3 with the default type; posted only after a successful upload while a view is
     * attached.
     */
    private void postLocationEvent() {
        ChannelSwitchEvent event = new ChannelSwitchEvent();
        event.action = 3;
        EventBus.getDefault().post(event);
    }

	@Override
	public void attach(Context host, LocalNewsView view) {
		// Registers only when not yet registered, since EventBus rejects registering the same
		// subscriber twice.
		if (false == EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
		
		super.attach(host, view);
	}
    
    private void logIpCity(String city) {
    	// for FLURRY
    	Map<String, String>param = new HashMap<String, String>();
    	param.put("city", city);
    	FlurryAgent.logEvent("located_ip_city", param);
    	
    	Analytics.trackIpCity(city);
    }
    
	/**
	 * Skipped when the activity is gone or finishing, because the event name needs the current
	 * language, read from that activity.
	 */
	private void logCityChoice(String city) {

        if (isActivityGone() || TextUtils.isEmpty(city)) return;

		String event = "choose_city_" + LanguageManager.getInstance().getLanguage(activityRef.get());
    	Map<String, String>param = new HashMap<String, String>();
    	param.put("city", city.toLowerCase());
    	FlurryAgent.logEvent(event, param);
    }
    
    private void logLocatedCity(String city) {
    	// for FLURRY
    	Map<String, String>param = new HashMap<String, String>();
    	param.put("city", city);
    	FlurryAgent.logEvent("located_city", param);

    	Analytics.trackLocatedCity(city);
    }

	@Override
	public void detach() {
		// Unregistering first means no further activity results reach the finder that is stopped
		// below.
		EventBus.getDefault().unregister(this);
		
		if (locationFinder != null) {
            locationFinder.stop();
        }

        activityRef = null;
        
        if (locator != null) {
            locator.reset();
            locator = null;
        }

		super.detach();
	}


	/**
	 * The cached list is used only when it is non-empty and a view is attached, and it is shown
	 * with fresh false; the network list is always stored and is shown with fresh true if a view
	 * exists.
	 */
	public void fetchCities(Activity activity) {
    	
    	activityRef = new WeakReference<Activity>(activity);
    	
    	CityCache.loadCities(new ResultCallback2<List<SearchableItem>>() {
			
			@Override
			public void onResult(List<SearchableItem> cached) {
				
				if (CollectionUtils.isNotEmpty(cached) && getView() != null) {
            		cities = cached;
                    getView().showCities(false, cached);
                }
			}
		});

        remote.fetchCities(new ResponseCallback<List<SearchableItem>>() {
            @Override
            public void onResponse(ApiResult error, List<SearchableItem> cities) {
            	
            	LocationPresenter.this.cities = cities;

                if (getView() != null) {
                    getView().showCities(true, cities);
                }
            }
        });
    }
    
    /**
     * The cache result and the network result each try to start a background locate (showInView
     * false); whichever arrives while the other's run is still active is dropped by isLocating,
     * and the network path starts locating even when its list is empty.
     */
    public void fetchCitiesAndLocation(final Activity activity) {
    	
    	activityRef = new WeakReference<Activity>(activity);
    	
    	CityCache.loadCities(new ResultCallback2<List<SearchableItem>>() {
			
			@Override
			public void onResult(List<SearchableItem> cached) {
				
				if (CollectionUtils.isEmpty(cached) == false) {
					cities = cached;
                    startLocating(activity, false);
                }
			}
		});
    	
        remote.fetchCities(new ResponseCallback<List<SearchableItem>>() {
            @Override
            public void onResponse(ApiResult error, List<SearchableItem> cities) {
            	
            	LocationPresenter.this.cities = cities;
            	
                startLocating(activity, false);
            }
        });
    }

    /**
     * Resolves a city name to a coordinate string through the server and passes it to the view if
     * one is attached.
     */
    public void fetchLatLng(String city) {
        remote.geocodeAddress(city, new ResponseCallback<String>() {

            @Override
            public void onResponse(ApiResult error, String latLng) {
                if (getView() != null) {
                    getView().showLatLng(latLng);
                }
            }
        });
    }

    public void fetchWeather(boolean autoLocate) {
    	
    	// Nothing happens when ScreenUtils reports the context as unavailable.
    	if (ScreenUtils.isAvailable(getContext()) == false) return;

        String lat = LocalNewsPrefs.getInstance().getLatitude();
        String lng = LocalNewsPrefs.getInstance().getLongitude();
        String woeid = LocalNewsPrefs.getInstance().getWoeid();

        // Without stored coordinates no weather is requested; with autoLocate and a saved
        // auto-located city name, only the coordinates are fetched for the view.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {

            // 取上一次定位的 lat 和 lng
        	if (autoLocate) {
        		String autoLocatedCity = AutoLocationPrefs.getInstance().getCityName();
                if (TextUtils.isEmpty(autoLocatedCity) == false) {
                    fetchLatLng(autoLocatedCity);
                }
        	}

            return;
        }

        // woeid is passed as stored, which may be empty.
        remote.fetchWeather(lat, lng, woeid, new ResponseCallback<WeatherInfo>() {
            @Override
            public void onResponse(ApiResult error, WeatherInfo weather) {
                if (getView() != null) {
                    getView().showWeather(weather);
                }
            }
        });
    }
    
    public void fetchWeatherFromCache() {
		if (getView() != null) {
			// Shows null when no weather time was stored.
			getView().showWeather(loadCachedWeather());
		}
    }
	
	/**
	 * EventBus calls this on the main thread because of its onEventMainThread name; only type 5 is
	 * handled, and only once a finder exists.
	 */
	public void onEventMainThread(ChannelSwitchEvent event) {

        // 5: activity result forwarded to the location finder
        if (event.type == 5 && locationFinder != null) {
            locationFinder.handleActivityResult(event.requestCode, event.resultCode, event.data);
        }
	}


    public void saveLocationInfo(String woeid, String city) {
        LocalNewsPrefs.getInstance().setWoeid(woeid);
        LocalNewsPrefs.getInstance().setCity(city);
    }

    /**
     * A null weather clears every stored field, including woeid and city, and sets the time to 0
     * so loadCachedWeather reports no cache; a non-null one leaves woeid and city untouched.
     */
    public void saveWeather(WeatherInfo weather) {
        if (weather == null) {
            LocalNewsPrefs.getInstance().setWoeid("");
            LocalNewsPrefs.getInstance().setCity("");

            LocalNewsPrefs.getInstance().setWeatherCode("");
            LocalNewsPrefs.getInstance().setWeatherTime(0L);
            LocalNewsPrefs.getInstance().setWeatherCondition("");
            LocalNewsPrefs.getInstance().setWeatherDate("");
            LocalNewsPrefs.getInstance().setWeatherLocation("");
            LocalNewsPrefs.getInstance().setTemperature(0);
            
            LocalNewsPrefs.getInstance().setHighTemperature(0);
            LocalNewsPrefs.getInstance().setLowTemperature(0);
            
        } else {
            LocalNewsPrefs.getInstance().setWeatherCode(String.valueOf(weather.code));
            LocalNewsPrefs.getInstance().setWeatherTime(weather.updateTime);
            LocalNewsPrefs.getInstance().setWeatherCondition(weather.weatherName);
            LocalNewsPrefs.getInstance().setWeatherDate(weather.localTime);
            LocalNewsPrefs.getInstance().setWeatherLocation(weather.station);
            LocalNewsPrefs.getInstance().setTemperature(weather.temperature);
            
            LocalNewsPrefs.getInstance().setHighTemperature(weather.high);
            LocalNewsPrefs.getInstance().setLowTemperature(weather.low);
        }
    }

    /**
     * Returns this so the call can be chained before a locating call.
     */
    public LocationPresenter setAutoLocated(boolean locate) {
        autoLocated = locate;
        return this;
    }

    /**
     * Does nothing while a run is active or without an activity. A denied permission goes to IP
     * lookup with the same showInView.
     */
    public void startLocating(final Activity activity, final boolean showInView) {
    	
    	if (isLocating || activity == null) {
    		return;
    	}
    	
    	// Set before the permission prompt, so a second call while it is up is dropped too.
    	isLocating = true;
    	
        // request required permission for locating
        if (locator == null) {
            // Kept in a field and reused across runs so that detach() can reset it.
            locator = PermissionRequest.forGps();
        }
        
        locator.requestPermissions(activity, new PermissionCallback2() {
            @Override
            public void onResult(boolean granted) {
            	
            	if (granted) {
            		beginLocating(activity, showInView);
            	} else {
            		// fall back to ip location
            		locateByIp(showInView);
            	}
            }
        });
    }


    /**
     * showDialog decides both whether a missing network aborts with a toast and whether a progress
     * dialog is shown; with showDialog false the request is sent even without a network.
     */
    public void uploadLocationCity(final String key, final String value, final boolean showDialog) {

        if (hasNetwork() != true && showDialog) {
            ToastUtils.show(getContext(), R.string.no_network);
            return;
        }
        
        final Context context = getContext();
        // A progress dialog needs an Activity context, so any other context gets none.
        final ProgressDialog progressDialog = (context != null && context instanceof Activity)
        		? new ProgressDialog(context) : null;
    
        if (progressDialog != null && showDialog && ((Activity) context).isFinishing() == false) {
            progressDialog.show();
        }
        
        remote.updateCity(key, value, autoLocated, new ResponseCallback<Boolean>() {

            @Override
            public void onResponse(ApiResult error, Boolean success) {
            	
            	// Dismissed only if it was shown for this call.
            	if (showDialog == true && progressDialog != null && 
            		progressDialog.isShowing() == true) {
                    DialogUtils.dismiss(progressDialog);
                }
            	
            	// Success needs no error and a TRUE body; a null body counts as failure.
            	if (error == null && success != null && success) {
					// success
            		handleUploaded(success);
				}
            	else {
            		// failure
            		if (getView() != null) {
                        getView().showUploadResult(false);
                    }
            	}
            }

			private void handleUploaded(Boolean success) {

                // Marks auto location as done whatever autoLocated is; only an auto-located upload
                // also stores the city and calls LocalNewsViewHolder.broadcastCity.
                AutoLocationPrefs.getInstance().saveLocationStatus("_auto_location_aleady");
                if (autoLocated) {
                    AutoLocationPrefs.getInstance().saveCityKey(key);
                    AutoLocationPrefs.getInstance().saveCityName(value);

                    Analytics.trackEvent("auto_located_in_foru");

                    LocalNewsViewHolder.broadcastCity(key, value, true);
                }

                // The switch event and the result go out only while a view is attached, so a
                // detached presenter still saves the prefs but notifies no one.
                if (getView() != null) {
                    postLocationEvent();
                    getView().showUploadResult(success);
                }
			}
        });
    }
}
