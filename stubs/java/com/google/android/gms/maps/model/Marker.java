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
    private final String _title, _snippet;
    private float _rotation;
    private final float _anchorU, _anchorV;
    private final boolean _flat, _visible;
    private Object _tag;
    private boolean _infoWindowShown;

    public Marker(List<Marker> markers, MarkerOptions options) {
        _markers = markers;
        _position = options._position;
        _icon = options._icon;
        _title = options._title;
        _snippet = options._snippet;
        _rotation = options._rotation;
        _anchorU = options._anchorU;
        _anchorV = options._anchorV;
        _flat = options._flat;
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

    public String getTitle() {
        return _title;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public void showInfoWindow() {
        _infoWindowShown = _title != null;
    }

    public void hideInfoWindow() {
        _infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return _infoWindowShown;
    }

    public void remove() {
        _markers.remove(this);
    }
}
