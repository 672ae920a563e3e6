/*
 * Stand-in for Google Play services' geofencing: the geofences are checked against the fixes of
 * Android's LocationManager, and each transition they ask for is sent through their PendingIntent
 * in the form GeofencingEvent reads. A fence starts outside, so one that a fix already holds
 * reports its entering at once.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private Context _context;
    private LocationManager _locationManager;
    private Map<String, Watch> _watches = new LinkedHashMap<>();

    private static class Watch {
        Geofence geofence;
        PendingIntent pendingIntent;
        boolean inside;
    }

    private LocationListener _listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    GeofencingClient(Context context) {
        _context = context;
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) throws SecurityException {
        for (Geofence geofence : request.getGeofences()) {
            Watch watch = new Watch();
            watch.geofence = geofence;
            watch.pendingIntent = pendingIntent;
            _watches.put(geofence.getRequestId(), watch);
        }
        _locationManager.removeUpdates(_listener);
        // Each fix of the providers enabled at this call is checked, with no minimum time or
        // distance, whereas Play services decides for itself how it locates the device.
        for (String provider : FusedLocationProviderClient.getProviders(_locationManager)) {
            _locationManager.requestLocationUpdates(provider, 0, 0, _listener, Looper.getMainLooper());
        }
        Location last = FusedLocationProviderClient.getLastLocation(_locationManager);
        if (last != null) {
            check(last);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String requestId : requestIds) {
            _watches.remove(requestId);
        }
        if (_watches.isEmpty()) {
            _locationManager.removeUpdates(_listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        List<String> requestIds = new ArrayList<>();
        for (Watch watch : _watches.values()) {
            if (watch.pendingIntent.equals(pendingIntent)) {
                requestIds.add(watch.geofence.getRequestId());
            }
        }
        return removeGeofences(requestIds);
    }

    private void check(Location location) {
        List<String> ended = new ArrayList<>();
        for (Watch watch : new ArrayList<>(_watches.values())) {
            Geofence geofence = watch.geofence;
            // An expired fence is dropped only when a later fix arrives, whereas Play services
            // removes a geofence once its expiration duration ends.
            if (geofence.isExpired()) {
                ended.add(geofence.getRequestId());
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence._latitude, geofence._longitude, distance);
            boolean inside = distance[0] <= geofence._radius;
            if (inside == watch.inside) {
                continue;
            }
            watch.inside = inside;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if ((geofence._transitionTypes & transition) != 0) {
                Intent intent = new Intent()
                        .putExtra(GeofencingEvent.EXTRA_REQUEST_ID, geofence.getRequestId())
                        .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
                try {
                    watch.pendingIntent.send(_context, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    ended.add(geofence.getRequestId());
                }
            }
        }
        removeGeofences(ended);
    }
}
