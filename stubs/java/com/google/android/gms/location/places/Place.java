/*
 * Stand-in for Google Play services' legacy Place: a place's id, name and position.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private String _id, _name;
    private LatLng _latLng;

    public Place(String id, String name, LatLng latLng) {
        _id = id;
        _name = name;
        _latLng = latLng;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public LatLng getLatLng() {
        return _latLng;
    }

    public boolean isDataValid() {
        return _id != null;
    }

    /**
     * A place holds its own data, so it stays valid once its buffer is released.
     */
    public Place freeze() {
        return this;
    }
}
