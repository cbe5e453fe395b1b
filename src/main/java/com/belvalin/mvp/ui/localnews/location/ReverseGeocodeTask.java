/*
 * Reverse geocodes one Location off the main thread and hands the first Address found, or null, to
 * onAddressResolved on the main thread, which subclasses override to use it.
 */
package com.belvalin.mvp.ui.localnews.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.support.LocationCache;

import java.util.List;
import java.util.Locale;

public class ReverseGeocodeTask extends AsyncTask<Void,Void,Address> {
	
	Location location;
	
	public ReverseGeocodeTask(Location location) {
		this.location = location;
	}
	
	@Override
	protected Address doInBackground(Void... params) {
		return geocode();
	}
	
	@Override
	protected void onPostExecute(Address result) {
		onAddressResolved(result);
	}
	
	protected void onAddressResolved(Address address) {
	}
	
	protected Address geocode() {
		
		// A null location yields null without saving or geocoding.
		if (location == null) return null;
		
		// save last location
		LocationCache.saveLocation(BelvaLinApp.getInstance() ,location);
		
		// Locale.US fixes the language of the returned address fields regardless of the device
		// locale.
		Geocoder geocoder = new Geocoder(BelvaLinApp.getInstance(), Locale.US);
		
		Address address = null;
		
		try {
			// Asks for at most one result; any exception leaves address null.
			List<Address> addresses = geocoder.getFromLocation(
            	       location.getLatitude(), 
            	       location.getLongitude(),
            	       1);
			
            if (CollectionUtils.isEmpty(addresses) == false) {
            	address = addresses.get(0);
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}

}
