// Stand-in for the Google Maps SDK class Projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between map points and view pixels for one camera position and view size, in Web
 * Mercator: the world is 256 * 2^zoom px wide and the camera target sits at the centre of the view
 * area left inside the map padding. Tilt and bearing are not drawn, so they are ignored.
 */
public final class Projection {
    static final int TILE_SIZE = 256;

    private final LatLng _target;
    private final double _worldSize, _centerX, _centerY;
    private final int _width, _height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        _target = camera.target;
        _worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        _width = width;
        _height = height;
        _centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        _centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    /**
     * Mercator x of a longitude, 0 to 1 from west to east.
     */
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    /**
     * Mercator y of a latitude, 0 to 1 from north to south.
     */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.max(0, Math.min(1, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)));
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
    }

    /**
     * The target moved by a drag of dx, dy px at this zoom.
     */
    LatLng pan(float dx, float dy) {
        return new LatLng(latitude(y(_target.latitude) - dy / _worldSize), _target.longitude - dx / _worldSize * 360);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(_target.longitude);
        // the nearest copy of the world
        dx -= Math.floor(dx + 0.5);
        return new Point((int) Math.round(_centerX + dx * _worldSize),
                (int) Math.round(_centerY + (y(location.latitude) - y(_target.latitude)) * _worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(y(_target.latitude) + (point.y - _centerY) / _worldSize),
                _target.longitude + (point.x - _centerX) / _worldSize * 360);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng nearRight = fromScreenLocation(new Point(_width, _height));
        if (_width >= _worldSize)
            return new VisibleRegion(new LatLngBounds(new LatLng(nearRight.latitude, -180), new LatLng(farLeft.latitude, 180)));
        return new VisibleRegion(new LatLngBounds(new LatLng(nearRight.latitude, farLeft.longitude), new LatLng(farLeft.latitude, nearRight.longitude)));
    }
}
