/*
 * Stand-in for Google Play services' LocationCallback: receives the fixes that
 * FusedLocationProviderClient.requestLocationUpdates asked for.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
