// Stand-in for the Google Maps SDK class GoogleMap.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment, drawn by no renderer: it keeps the camera, padding, layers,
 * markers, polylines and listeners in memory. Camera changes end in the camera-idle listener on
 * the main thread. Touches on the map view act as on a map: a tap reaches the nearest marker, else
 * a clickable polyline, else the map-click listener; a long press the long-click listener; a drag
 * pans the camera.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    /**
     * How near a tap must be to a marker or a polyline to reach it, in dp.
     */
    private static final int TOUCH_RADIUS = 24;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View _view;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final UiSettings _uiSettings = new UiSettings();
    private final List<Marker> _markers = new ArrayList<>();
    private final List<Polyline> _polylines = new ArrayList<>();
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int[] _padding = new int[4];
    private int _mapType = MAP_TYPE_NORMAL;
    private boolean _trafficEnabled, _myLocationEnabled, _loaded;
    private LocationSource _locationSource;
    private CancelableCallback _animationCallback;

    private OnMapLoadedCallback _mapLoadedCallback;
    private OnMapClickListener _mapClickListener;
    private OnMapLongClickListener _mapLongClickListener;
    private OnMarkerClickListener _markerClickListener;
    private OnPolylineClickListener _polylineClickListener;
    private OnCameraMoveStartedListener _cameraMoveStartedListener;
    private OnCameraIdleListener _cameraIdleListener;
    private OnCameraChangeListener _cameraChangeListener;

    private float _downX, _downY, _lastX, _lastY;
    private boolean _dragging, _longPressed;

    /**
     * The my-location layer draws nothing here, so its fixes go nowhere.
     */
    private final LocationSource.OnLocationChangedListener _myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    private final Runnable _idle = new Runnable() {
        @Override
        public void run() {
            if (_cameraChangeListener != null)
                _cameraChangeListener.onCameraChange(_camera);
            if (_cameraIdleListener != null)
                _cameraIdleListener.onCameraIdle();
        }
    };

    private final Runnable _animationEnd = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = _animationCallback;
            _animationCallback = null;
            if (callback != null)
                callback.onFinish();
        }
    };

    private final Runnable _longPress = new Runnable() {
        @Override
        public void run() {
            _longPressed = true;
            if (_mapLongClickListener != null)
                _mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) _downX, (int) _downY)));
        }
    };

    GoogleMap(View view) {
        _view = view;
        _view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Calls back on the main thread once the view is laid out; the map-loaded callback follows the
     * first one.
     */
    void getMapAsync(final OnMapReadyCallback callback) {
        final Runnable ready = new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
                if (!_loaded) {
                    _loaded = true;
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_mapLoadedCallback != null)
                                _mapLoadedCallback.onMapLoaded();
                        }
                    });
                }
            }
        };
        if (_view.isLaidOut()) {
            _handler.post(ready);
        }
        else {
            _view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    _handler.post(ready);
                }
            });
        }
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public Projection getProjection() {
        return new Projection(_camera, _view.getWidth(), _view.getHeight(), _padding);
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        // Unlike the SDK, which throws when a bounds update is applied before the map view has a
        // size, this stub goes on with a fit size of at least 1 px.
        changeCamera(update.apply(_camera, _view.getWidth(), _view.getHeight(), _padding));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera at once; the idle listener and then callback.onFinish follow on the main
     * thread, unless another camera change cancels the callback first.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        _animationCallback = callback;
        _handler.post(_animationEnd);
    }

    private void cancelAnimation() {
        _handler.removeCallbacks(_animationEnd);
        CancelableCallback callback = _animationCallback;
        _animationCallback = null;
        if (callback != null)
            callback.onCancel();
    }

    private void changeCamera(CameraPosition position) {
        if (_cameraMoveStartedListener != null)
            _cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        // Unlike the SDK, whose zoom limits depend on map type and place and can be narrowed by
        // preferences, this stub clamps every camera update to fixed levels 2 to 21.
        _camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)), position.tilt, position.bearing);
        postIdle();
    }

    private void postIdle() {
        _handler.removeCallbacks(_idle);
        _handler.post(_idle);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        _padding = new int[]{left, top, right, bottom};
    }

    public int getMapType() {
        return _mapType;
    }

    public void setMapType(int type) {
        _mapType = type;
    }

    public boolean isTrafficEnabled() {
        return _trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        _trafficEnabled = enabled;
    }

    /**
     * No renderer draws the style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        // Unlike the SDK, which returns false when the style cannot be parsed, this stub accepts
        // any style and reports success.
        return true;
    }

    /**
     * Activates the location source while the my-location layer is enabled; enabling it needs a
     * location permission, as on a device.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && _view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && _view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        if (enabled != _myLocationEnabled && _locationSource != null) {
            if (enabled)
                _locationSource.activate(_myLocationListener);
            else
                _locationSource.deactivate();
        }
        _myLocationEnabled = enabled;
    }

    public void setLocationSource(LocationSource source) {
        if (_myLocationEnabled && _locationSource != null)
            _locationSource.deactivate();
        _locationSource = source;
        if (_myLocationEnabled && source != null)
            source.activate(_myLocationListener);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(_markers, options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(_polylines, options);
    }

    /**
     * Removes every marker and polyline.
     */
    public void clear() {
        _markers.clear();
        _polylines.clear();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        _mapLoadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        _mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        _polylineClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        _cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        _cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _cameraChangeListener = listener;
    }

    /**
     * Only one-finger taps, long presses and pans are handled here: unlike the SDK, no pinch,
     * double-tap, rotate or tilt gesture changes zoom, bearing or tilt.
     */
    private void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = _lastX = event.getX();
                _downY = _lastY = event.getY();
                _dragging = _longPressed = false;
                _handler.postDelayed(_longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!_dragging && !_longPressed && Math.hypot(event.getX() - _downX, event.getY() - _downY) > ViewConfiguration.get(_view.getContext()).getScaledTouchSlop()) {
                    _dragging = true;
                    _handler.removeCallbacks(_longPress);
                    cancelAnimation();
                    if (_cameraMoveStartedListener != null)
                        _cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (_dragging) {
                    _camera = new CameraPosition(getProjection().pan(event.getX() - _lastX, event.getY() - _lastY), _camera.zoom, _camera.tilt, _camera.bearing);
                    _lastX = event.getX();
                    _lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _handler.removeCallbacks(_longPress);
                if (_dragging)
                    postIdle();
                else if (!_longPressed && event.getActionMasked() == MotionEvent.ACTION_UP)
                    click(new Point((int) event.getX(), (int) event.getY()));
                break;
        }
    }

    /**
     * A tap: the nearest marker within reach gets the marker-click listener, else the topmost
     * clickable polyline within reach gets the polyline-click listener, else the map-click listener
     * gets the tapped point.
     */
    private void click(Point point) {
        Projection projection = getProjection();
        double reach = TOUCH_RADIUS * _view.getResources().getDisplayMetrics().density;
        Marker nearest = null;
        double nearestDistance = reach;
        for (Marker marker : _markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(p.x - point.x, p.y - point.y);
            if (marker.isVisible() && distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            // The listener's return value is ignored: unlike the SDK, where false lets the camera
            // move to the marker and its info window open, a marker tap does nothing further here.
            if (_markerClickListener != null)
                _markerClickListener.onMarkerClick(nearest);
            return;
        }

        Polyline top = null;
        for (Polyline polyline : _polylines) {
            if (polyline.isClickable() && (top == null || polyline.getZIndex() > top.getZIndex()) && isNear(projection, polyline.getPoints(), point, reach))
                top = polyline;
        }
        if (top != null) {
            if (_polylineClickListener != null)
                _polylineClickListener.onPolylineClick(top);
            return;
        }

        if (_mapClickListener != null)
            _mapClickListener.onMapClick(projection.fromScreenLocation(point));
    }

    private static boolean isNear(Projection projection, List<LatLng> points, Point point, double reach) {
        for (int i = 1; i < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i - 1));
            Point b = projection.toScreenLocation(points.get(i));
            double dx = b.x - a.x, dy = b.y - a.y, length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((point.x - a.x) * dx + (point.y - a.y) * dy) / length));
            if (Math.hypot(a.x + t * dx - point.x, a.y + t * dy - point.y) <= reach)
                return true;
        }
        return false;
    }
}
