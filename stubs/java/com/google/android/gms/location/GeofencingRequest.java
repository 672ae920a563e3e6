/*
 * Stand-in for Google Play services' GeofencingRequest: the geofences to watch.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    private List<Geofence> _geofences = new ArrayList<>();

    List<Geofence> getGeofences() {
        return _geofences;
    }

    public static class Builder {
        private GeofencingRequest _request = new GeofencingRequest();

        public Builder addGeofence(Geofence geofence) {
            _request._geofences.add(geofence);
            return this;
        }

        /**
         * Builds even with no geofence; the real builder throws IllegalArgumentException.
         */
        public GeofencingRequest build() {
            return _request;
        }
    }
}
