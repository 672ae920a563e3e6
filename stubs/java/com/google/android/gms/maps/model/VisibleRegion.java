// Stand-in for the Google Maps SDK class VisibleRegion.
package com.google.android.gms.maps.model;

/**
 * The part of the map the view shows, as the bounds that hold it.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
