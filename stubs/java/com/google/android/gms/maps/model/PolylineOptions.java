// Stand-in for the Google Maps SDK class PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a polyline to add: its points and whether taps reach it; no renderer draws its
 * colour.
 */
public final class PolylineOptions {
    final List<LatLng> _points = new ArrayList<>();
    boolean _clickable;

    public PolylineOptions add(LatLng point) {
        _points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        _clickable = clickable;
        return this;
    }
}
