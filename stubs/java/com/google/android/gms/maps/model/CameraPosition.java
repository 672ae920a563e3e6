// Stand-in for the Google Maps SDK class CameraPosition.
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: target, zoom level, tilt and bearing in degrees.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * Builds a position; tilt and bearing stay 0.
     */
    public static final class Builder {
        private LatLng _target;
        private float _zoom;

        public Builder target(LatLng target) {
            _target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            _zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(_target, _zoom, 0, 0);
        }
    }
}
