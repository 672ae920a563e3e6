// Stand-in for the Google Maps SDK class UiSettings.
package com.google.android.gms.maps;

/**
 * Which of the map's own controls show. The stand-in draws none of them.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
