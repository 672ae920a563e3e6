// Stand-in for the Google Maps SDK class LatLngBounds.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. When southwest.longitude is greater than northeast.longitude the
 * rectangle crosses the 180th meridian.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && containsLongitude(point.longitude);
    }

    private boolean containsLongitude(double longitude) {
        if (southwest.longitude <= northeast.longitude)
            return southwest.longitude <= longitude && longitude <= northeast.longitude;
        return southwest.longitude <= longitude || longitude <= northeast.longitude;
    }

    /**
     * The smallest bounds holding these bounds and the point; the longitude grows on the side that
     * needs fewer degrees.
     */
    public LatLngBounds including(LatLng point) {
        double west = southwest.longitude, east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            if ((west - point.longitude + 360) % 360 < (point.longitude - east + 360) % 360)
                west = point.longitude;
            else
                east = point.longitude;
        }
        return new LatLngBounds(new LatLng(Math.min(southwest.latitude, point.latitude), west),
                new LatLng(Math.max(northeast.latitude, point.latitude), east));
    }

    public LatLng getCenter() {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
    }

    /**
     * Grows bounds from the included points; build() throws when none was included.
     */
    public static final class Builder {
        private LatLngBounds _bounds;

        public Builder include(LatLng point) {
            _bounds = (_bounds == null) ? new LatLngBounds(point, point) : _bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (_bounds == null)
                throw new IllegalStateException("no included points");
            return _bounds;
        }
    }
}
