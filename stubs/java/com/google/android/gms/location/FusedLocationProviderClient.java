/*
 * Stand-in for Google Play services' fused location provider: the fixes are those of Android's
 * LocationManager, from every enabled provider but the passive one.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private LocationManager _locationManager;
    private Map<LocationCallback, LocationListener> _listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static List<String> getProviders(LocationManager locationManager) {
        List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /**
     * The newest last known fix of the enabled providers, null when there is none.
     */
    static Location getLastLocation(LocationManager locationManager) throws SecurityException {
        Location last = null;
        for (String provider : getProviders(locationManager)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public Task<Location> getLastLocation() throws SecurityException {
        return Tasks.forResult(getLastLocation(_locationManager));
    }

    /**
     * Each new fix reaches the callback on the looper (the main one when null) until
     * removeLocationUpdates.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) throws SecurityException {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        _listeners.put(callback, listener);
        // The request's interval and priority are ignored: each provider enabled at this call
        // reports every fix, with no minimum time or distance, whereas the fused provider paces
        // updates by the request.
        for (String provider : getProviders(_locationManager)) {
            _locationManager.requestLocationUpdates(provider, 0, 0, listener, looper != null ? looper : Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = _listeners.remove(callback);
        if (listener != null) {
            _locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
