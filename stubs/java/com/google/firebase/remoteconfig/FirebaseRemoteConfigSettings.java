/*
 * Stand-in for Remote Config's client settings (com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings):
 * the project builds them with the defaults only.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
