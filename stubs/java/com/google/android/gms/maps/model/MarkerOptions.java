// Stand-in for the Google Maps SDK class MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * The settings of a marker to add. By default it is visible. Title, snippet, anchor and flatness
 * only change how a renderer draws it, so they are not kept.
 */
public final class MarkerOptions {
    LatLng _position;
    BitmapDescriptor _icon;
    float _rotation;
    boolean _visible = true;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        _rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }
}
