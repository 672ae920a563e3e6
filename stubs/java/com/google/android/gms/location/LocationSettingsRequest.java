/*
 * Stand-in for Google Play services' LocationSettingsRequest: SettingsClient checks that a location
 * provider is on, whatever the requests added.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
