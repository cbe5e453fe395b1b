package com.belvalin.host;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zaag;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Google Play services, which Robolectric's device lacks: a location client connects
 * at once, the location settings hold while the phone's GPS is on, and the fused provider hands on
 * what the phone's location manager knows (its last fix and the fixes that come).
 */
public final class PlayServicesLocation {

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    @Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
    public static class ClientBuilder {
        @RealObject
        private GoogleApiClient.Builder builder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new Client(callbacks);
        }
    }

    static class Client extends zaag {
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<GoogleApiClient.ConnectionCallbacks> callbacks) {
            super("not used by the app");
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            connected = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void disconnect() {
            connected = false;
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedProvider {
        private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            android.location.LocationListener relay = listener::onLocationChanged;
            relays.put(listener, relay);
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0, relay, Looper.getMainLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener relay = relays.remove(listener);
            if (relay != null) {
                locationManager().removeUpdates(relay);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzbk", isInAndroidSdk = false)
    public static class Settings {
        @Implementation
        protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            boolean gpsOn = locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
            return PendingResults.immediatePendingResult(new LocationSettingsResult(new Status(gpsOn
                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        }
    }
}
