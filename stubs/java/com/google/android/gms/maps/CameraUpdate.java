// Stand-in for the Google Maps SDK class CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A change of the camera: the parts given (not NaN or null) replace those of the current
 * position, or bounds give the target and zoom that fit them into the view.
 */
public final class CameraUpdate {
    private final LatLng _target;
    private final float _zoom, _tilt, _bearing;
    private final LatLngBounds _bounds;
    private final int _padding;

    CameraUpdate(LatLng target, float zoom, float tilt, float bearing, LatLngBounds bounds, int padding) {
        _target = target;
        _zoom = zoom;
        _tilt = tilt;
        _bearing = bearing;
        _bounds = bounds;
        _padding = padding;
    }

    /**
     * The position this update leads to from the current one, for a view of the given size in px
     * and the map padding (left, top, right, bottom).
     */
    CameraPosition apply(CameraPosition current, int width, int height, int[] mapPadding) {
        LatLng target = _target;
        float zoom = _zoom;
        if (_bounds != null) {
            double west = Projection.x(_bounds.southwest.longitude), east = Projection.x(_bounds.northeast.longitude);
            double north = Projection.y(_bounds.northeast.latitude), south = Projection.y(_bounds.southwest.latitude);
            double spanX = (east < west ? east + 1 : east) - west;
            double fitWidth = Math.max(1, width - mapPadding[0] - mapPadding[2] - 2 * _padding);
            double fitHeight = Math.max(1, height - mapPadding[1] - mapPadding[3] - 2 * _padding);
            zoom = (float) (Math.log(Math.min(fitWidth / spanX, fitHeight / (south - north)) / Projection.TILE_SIZE) / Math.log(2));
            target = new LatLng(Projection.latitude((north + south) / 2), _bounds.getCenter().longitude);
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom,
                Float.isNaN(_tilt) ? current.tilt : _tilt,
                Float.isNaN(_bearing) ? current.bearing : _bearing);
    }
}
