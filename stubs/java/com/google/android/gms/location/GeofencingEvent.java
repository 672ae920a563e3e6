/*
 * Stand-in for Google Play services' GeofencingEvent: reads a transition that GeofencingClient sent
 * through a geofence's PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_ID";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_GEOFENCE_LOCATION";

    private List<Geofence> _geofences;
    private Location _location;

    private GeofencingEvent(List<Geofence> geofences, Location location) {
        _geofences = geofences;
        _location = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // The event holds one geofence with only its request id, and no transition type can be
        // read from it, unlike the real event's getGeofenceTransition.
        return new GeofencingEvent(Collections.singletonList(new Geofence(intent.getStringExtra(EXTRA_REQUEST_ID))),
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public List<Geofence> getTriggeringGeofences() {
        return _geofences;
    }

    public Location getTriggeringLocation() {
        return _location;
    }
}
