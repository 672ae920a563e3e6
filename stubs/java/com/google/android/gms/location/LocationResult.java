/*
 * Stand-in for Google Play services' LocationResult: the fixes of one delivery, oldest first.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    private List<Location> _locations;

    private LocationResult(List<Location> locations) {
        _locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public Location getLastLocation() {
        return _locations.isEmpty() ? null : _locations.get(_locations.size() - 1);
    }
}
