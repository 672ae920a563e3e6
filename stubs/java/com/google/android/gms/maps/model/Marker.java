// Stand-in for the Google Maps SDK class Marker.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map, made by GoogleMap.addMarker. It stays in its map's marker list until
 * removed; equal only to itself.
 */
public final class Marker {
    private final List<Marker> _markers;
    private LatLng _position;
    private BitmapDescriptor _icon;
    private float _rotation;
    private final boolean _visible;

    public Marker(List<Marker> markers, MarkerOptions options) {
        _markers = markers;
        _position = options._position;
        _icon = options._icon;
        _rotation = options._rotation;
        _visible = options._visible;
        markers.add(this);
    }

    public LatLng getPosition() {
        return _position;
    }

    public void setPosition(LatLng position) {
        _position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        _icon = icon;
    }

    public void setRotation(float rotation) {
        _rotation = rotation;
    }

    public boolean isVisible() {
        return _visible;
    }

    /**
     * Nothing here reads a marker's tag.
     */
    public void setTag(Object tag) {
    }

    public void remove() {
        _markers.remove(this);
    }
}
