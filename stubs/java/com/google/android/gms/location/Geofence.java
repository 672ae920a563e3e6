/*
 * Stand-in for Google Play services' Geofence: a circle whose entering or leaving GeofencingClient
 * reports, until it expires.
 */
package com.google.android.gms.location;

import android.os.SystemClock;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1;

    String _requestId;
    double _latitude, _longitude;
    float _radius;
    int _transitionTypes;
    /**
     * SystemClock.elapsedRealtime at which the fence ends, NEVER_EXPIRE for none.
     */
    long _expirationTime = NEVER_EXPIRE;

    Geofence(String requestId) {
        _requestId = requestId;
    }

    public String getRequestId() {
        return _requestId;
    }

    boolean isExpired() {
        return _expirationTime != NEVER_EXPIRE && SystemClock.elapsedRealtime() > _expirationTime;
    }

    public static class Builder {
        private Geofence _geofence = new Geofence(null);

        public Builder setRequestId(String requestId) {
            _geofence._requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            _geofence._latitude = latitude;
            _geofence._longitude = longitude;
            _geofence._radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            _geofence._transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Counted from now; NEVER_EXPIRE keeps the fence until it is removed.
         */
        public Builder setExpirationDuration(long millis) {
            _geofence._expirationTime = millis < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + millis;
            return this;
        }

        public Geofence build() {
            return _geofence;
        }
    }
}
