// Stand-in for the Google Maps SDK interface LocationSource.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Feeds the map's my-location layer. The map activates it while that layer is enabled.
 */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
