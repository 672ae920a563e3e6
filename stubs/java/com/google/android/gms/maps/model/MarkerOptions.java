// Stand-in for the Google Maps SDK class MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * The settings of a marker to add. By default it is visible and anchored at its bottom centre.
 */
public final class MarkerOptions {
    LatLng _position;
    BitmapDescriptor _icon;
    String _title, _snippet;
    float _rotation, _anchorU = 0.5f, _anchorV = 1f;
    boolean _flat, _visible = true;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        _snippet = snippet;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        _rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        _flat = flat;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }
}
