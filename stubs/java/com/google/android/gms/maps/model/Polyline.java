// Stand-in for the Google Maps SDK class Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, made by GoogleMap.addPolyline. It stays in its map's polyline list until
 * removed.
 */
public final class Polyline {
    private final List<Polyline> _polylines;
    private final List<LatLng> _points;
    private final boolean _clickable;
    private float _zIndex;
    private Object _tag;

    public Polyline(List<Polyline> polylines, PolylineOptions options) {
        _polylines = polylines;
        _points = new ArrayList<>(options._points);
        _clickable = options._clickable;
        polylines.add(this);
    }

    public List<LatLng> getPoints() {
        return _points;
    }

    /**
     * No renderer draws the colour.
     */
    public void setColor(int color) {
    }

    public boolean isClickable() {
        return _clickable;
    }

    public float getZIndex() {
        return _zIndex;
    }

    public void setZIndex(float zIndex) {
        _zIndex = zIndex;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public void remove() {
        _polylines.remove(this);
    }
}
