/*
 * Finds the device's position through Google Play services and turns it into a city item for one
 * LocationCallback. start() checks the fine-location permission, then builds and connects a
 * GoogleApiClient. onConnected checks the location settings, which leads either straight to
 * requestLocationUpdates() or to a resolution dialog whose result must be fed back through
 * handleActivityResult(). The first non-null fix is reverse geocoded on a background task and
 * reported to the server, the returned item goes to the callback, and updates are removed. The
 * activity is held weakly, steps that need it give up once it is gone, and stop() disconnects and
 * clears that reference.
 */
package com.belvalin.mvp.ui.localnews.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.belvalin.beans.SearchableItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.api.LocationApi;
import com.belvalin.statistics.Analytics;

import java.lang.ref.WeakReference;

public class LocationFinder implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	/**
	 * Request code passed to startResolutionForResult; handleActivityResult reacts only to results
	 * carrying this same value.
	 */
	private static final int REQUEST_CHECK_SETTINGS = 1;

	private GoogleApiClient apiClient;

    private Location lastLocation;
    /**
     * Configured in start(); the settings check and the update request both use this same
     * instance.
     */
    private LocationRequest locationRequest = new LocationRequest();
    
    /**
     * The only receiver of results: it gets null when permission is missing or the user declines
     * the settings dialog, and otherwise the item returned by reportOriginCity.
     */
    private LocationCallback callback;
    private final WeakReference<Activity> activityRef;
    
    /**
     * Main-looper handler that carries the 40-second stop of updates; stop() clears everything
     * queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Once the user cancels the settings dialog this stays true for the life of the instance, so
	 * resolveSettings never shows the dialog again.
	 */
	private boolean userCancelled = false;
	
	public LocationFinder(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}
	
	public interface LocationCallback {
		public void onLocationFound(SearchableItem location);
	}
	
	private void resolveSettings(Status status) {
		if (isActivityGone() == false && userCancelled == false) {
			try {
				// Shows the system dialog; its outcome arrives in the activity's onActivityResult
				// and reaches this class only if it is forwarded to handleActivityResult.
				status.startResolutionForResult(activityRef.get(), REQUEST_CHECK_SETTINGS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// logging is disabled
	private void log(String message) {
	}
	
	// check permissions
	private boolean hasLocationPermission() {
		// Only ACCESS_FINE_LOCATION is checked; start() calls this only after isActivityGone() has
		// been ruled out.
		return ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION) 
				== PackageManager.PERMISSION_GRANTED;
		
	}

    private void checkLocationSettings() {
        
    	LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        
        PendingResult<LocationSettingsResult> result = 
        		LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

			@Override
			public void onResult(LocationSettingsResult result) {
				
				final Status status = result.getStatus();
				
				// Any other status code leads to neither an update request nor a callback, so the
				// caller hears nothing for that start.
				switch (status.getStatusCode()) {
		            case LocationSettingsStatusCodes.SUCCESS:
		                // All location settings are satisfied. The client can 
		            	// initialize location requests here
		            	requestLocationUpdates();
		            	
		                break;
		                
		            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
		                // Location settings are not satisfied. 
		            	// But could be fixed by showing the user a dialog.
		                resolveSettings(status);
		                
		                break;

		        }
			}
        });
    }

    private void requestLocationUpdates() {

        // Also reached from handleActivityResult, possibly after stop() disconnected the client,
        // so a missing or disconnected client just returns.
        if (apiClient == null || apiClient.isConnected() == false) {
            return;
        }

        log("start request location ...");

        Analytics.trackLocationRequest();

        // 先尝试一次性定位
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        // 40s 后, 定位超时, 停止定位
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no non-null fix arrived within the 40 s, updates end here without any
                // callback.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationFinder.this);
            }
        }, 40 * 1000);
    }
    
    
    private void geocodeLastLocation() {
    	
    	// first reverse geocode you last location
    	new ReverseGeocodeTask(lastLocation){
    		@Override
    		protected void onAddressResolved(Address address) {
    			// The server call happens only while the activity is alive; otherwise the callback
    			// is skipped entirely.
    			if (isActivityGone()) return;
    			
    			// get from city preference of user
				new LocationApi().reportOriginCity(address, new ResponseCallback<SearchableItem>() {
					@Override
					public void onResponse(ApiResult error, SearchableItem location) {
						// The callback field is read when the response arrives, so whichever
						// callback is set at that moment receives the item.
						if (null != callback) {
							callback.onLocationFound(location);
						}
					}
				});
    		}
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	
    }

    private boolean isConnected() {
    	return apiClient != null && apiClient.isConnected();
    }
    
    private boolean isActivityGone() {
    	return activityRef == null || activityRef.get() == null;
    }
    
    public void start() {
    	
    	// Returns without touching the callback if the activity is gone (including after stop()
    	// cleared the reference) or a connected client already exists.
    	if (isActivityGone() || isConnected()) {
    		return;
    	}
    	
    	if (hasLocationPermission() == false) {
    		if (null != callback) {
				callback.onLocationFound(null);
			}
    		return;
    	}
    	
    	// Built on the application context, so the client holds no reference to the activity
    	// itself.
    	apiClient = new GoogleApiClient.Builder(activityRef.get().getApplicationContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
    	
        apiClient.connect();

        // The request is configured after connect(), but it is read only from onConnected onward,
        // once the connection callback runs.
        locationRequest.setInterval(10 * 1000L);       // 10 seconds, in milliseconds
        locationRequest.setFastestInterval(5 * 1000L); // 5 seconds, in milliseconds
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

	@Override
	public void onConnectionSuspended(int cause) {
		log("onConnectionSuspended");
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if (isActivityGone()) {
			return;
		}
		
		// Only REQUEST_CHECK_SETTINGS is handled; other request codes are ignored.
		switch (requestCode) {
			case REQUEST_CHECK_SETTINGS:
		        switch (resultCode) {
		            case Activity.RESULT_OK:
		                // All required changes were successfully made
		                log("Location enabled by user!");
		                requestLocationUpdates();
		                
		                break;
		                
		            case Activity.RESULT_CANCELED:
		                // The user was asked to change settings, but chose not to
		                log("Location not enabled, user cancelled.");
		                
		                userCancelled = true;
		                
		                if (null != callback) {
		    				callback.onLocationFound(null);
		    			}
		                
		                break;
		                
		            default:
		                break;
		        }
		        break;
		}
	}

	
	@Override
	public void onLocationChanged(Location location) {
		// A null location leaves updates running until the 40-second timer removes them.
		this.lastLocation = location;
		if (null != this.lastLocation) {
            Log.e("", "### location  lng = " + this.lastLocation.getLongitude() + ", lat = " + this.lastLocation.getLatitude());
            Analytics.trackLocationReceived();
            FlurryAgent.logEvent("get_location");
            log("change location to : " + this.lastLocation);
			// Updates are removed right after the first non-null fix, so each connection geocodes
			// one location from this listener.
			geocodeLastLocation();
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Caches the last known position, which may be null; the first fix from onLocationChanged
		// replaces it before any geocoding happens.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		checkLocationSettings();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		log("onConnectionFailed");
	}

	/**
	 * Replaces any earlier callback, including for requests already in flight.
	 */
	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Undoes start(): removes updates, disconnects, drops the pending timeout and clears the
	 * activity reference, after which start() on this instance always returns early.
	 */
	public void stop() {
		 if (apiClient != null) {
	            if (apiClient.isConnected()) {
	                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	            }
	            apiClient.disconnect();
	     }

         handler.removeCallbacksAndMessages(null);
         activityRef.clear();
    }
}
