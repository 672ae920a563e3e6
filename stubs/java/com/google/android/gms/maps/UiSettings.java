// Stand-in for the Google Maps SDK class UiSettings.
package com.google.android.gms.maps;

/**
 * Which of the map's own controls show. The stand-in draws none of them.
 */
public final class UiSettings {
    private boolean _myLocationButtonEnabled = true, _mapToolbarEnabled = true, _compassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        _myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        _mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        _compassEnabled = enabled;
    }
}
