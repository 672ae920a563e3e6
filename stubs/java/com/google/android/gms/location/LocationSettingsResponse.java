/*
 * Stand-in for Google Play services' LocationSettingsResponse: the answer of a location settings
 * check that succeeded.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
