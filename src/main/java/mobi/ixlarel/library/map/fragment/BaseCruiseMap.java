/*
 * Map fragment that adds a "cruise" mode on top of BaseMap, in which the camera follows the
 * device. Once the map loads it enters cruise mode: the standard location dot is replaced by a
 * flat, rotating arrow marker, the camera tilts, and top padding moves the map's focus point lower
 * on screen. While cruising, each location update moves the marker and recentres the camera,
 * choosing the zoom from the current speed. A user gesture that moves the camera ends cruise mode
 * once the camera goes idle, and the floating button starts it again. Location updates are stopped
 * before each mode-change animation and restarted from its callback.
 */
package mobi.ixlarel.library.map.fragment;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.library.map.R;

public class BaseCruiseMap extends BaseMap {

    protected FloatingActionButton _btnCruiseMode;
    /**
     * _cruiseMode is true from startCruise until stopCruise and gates both transitions and the
     * update handling. _userGesture is set when a gesture starts a camera move and is cleared at
     * every camera idle.
     */
    boolean _cruiseMode, _userGesture;
    /**
     * Null until the first startCruise. A new marker is added on each start and removed on each
     * stop.
     */
    Marker _cruiseMarker;
    /**
     * Arrow icon for the cruise marker. It is gray at first and retinted once the first
     * non-default location arrives.
     */
    Bitmap _activeIconBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_cruise, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gray while the position is still the default location, so the arrow looks inactive until
        // onInitLocationReady retints it.
        _activeIconBitmap = Utils.tintColor(getContext(), R.drawable.ic_navigation_white_48dp, ResourcesCompat.getColor(getResources(), android.R.color.darker_gray, null));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _btnCruiseMode = view.findViewById(R.id.fabCruiseMode);
        // Hidden while cruising; stopCruise makes it visible again.
        _btnCruiseMode.setVisibility(View.GONE);
        _btnCruiseMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCruise();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the base class starts updates at its own rates, cruise mode starts them again with
        // zero intervals and high accuracy.
        if (!LocationSystem.isLocationPermissionDenied(getContext()) && _cruiseMode)
            _locationSystem.startUpdates(0, 0, true, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Drops the action-bar padding the base class sets, because startCruise applies its own
        // top padding.
        _map.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onInitLocationReady(LatLng position) {
        super.onInitLocationReady(position);
        _activeIconBitmap = Utils.tintColor(getContext(), R.drawable.ic_navigation_white_48dp, ResourcesCompat.getColor(getContext().getResources(), R.color.cruise_pointer, null));
        // The first real fix can arrive before cruise mode has added its marker, so the marker is
        // only retinted if it exists.
        if (_cruiseMarker != null)
            _cruiseMarker.setIcon(BitmapDescriptorFactory.fromBitmap(_activeIconBitmap));
        _map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM));
    }

    @Override
    protected void OnMapLoaded() {
        super.OnMapLoaded();
        // Cruise starts right after the base class has requested permission or started location
        // tracking.
        startCruise();
    }

    @Override
    protected void OnCameraMoveStarted(int reason) {
        super.OnCameraMoveStarted(reason);
        // Only user gestures count, so camera moves caused by this class's own animateCamera calls
        // never end cruise mode.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            _userGesture = true;
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);
        if (_cruiseMode) {
            // A true _cruiseMode means startCruise has already added the marker, so it is not null
            // here.
            _cruiseMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            _cruiseMarker.setRotation(location.getBearing());
            if (location.hasSpeed() && location.hasBearing()) {
                CameraPosition currentPlace = _map.getCameraPosition();
                float zoom = currentPlace.zoom;
                float bearing = location.getBearing();
                // Metres per second times 3.6 gives km/h, truncated. For example, 10 m/s gives 36
                // and zoom 15.5, while 20 m/s gives 72 and zoom 15.
                int kmph = (int) (location.getSpeed() * 3.6f);
                if (kmph < 30) {
                    zoom = 16.5f;
                }
                else if (kmph < 70) {
                    zoom = 15.5f;
                }
                else {
                    zoom = 15f;
                }
                // _currentLocation was just set from this fix by the base class. The current tilt
                // is kept and the bearing follows the direction of travel.
                _map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(_currentLocation, zoom, currentPlace.tilt, bearing)));
            } else {
                // Without speed or bearing the camera only recentres, keeping its zoom, tilt and
                // bearing.
                _map.animateCamera(CameraUpdateFactory.newLatLng(_currentLocation));
            }
        }
    }


    protected void startCruise() throws SecurityException {
        if (!_cruiseMode) {
            _cruiseMode = true;
            _map.setMyLocationEnabled(false);
            // The top padding moves the camera's focus point below the screen centre. For example,
            // a root height of 1600 and a _padding of 112 give 800 − 112 = 688.
            _map.setPadding(0, _rootView.getHeight() / 2 - _padding, 0, 0);
            _btnLocation.setVisibility(View.GONE);
            // Centre-anchored and flat, so the arrow sits on the position and rotates with the
            // map's bearing.
            _cruiseMarker = _map.addMarker(new MarkerOptions().position(_currentLocation).icon(BitmapDescriptorFactory.fromBitmap(_activeIconBitmap)).anchor(0.5f, 0.5f).flat(true));
            // Updates pause during the tilt animation and restart when it ends. A new
            // animateCamera from an update would cancel this one.
            _locationSystem.stopUpdates();
            // Zoom 15 and tilt 70, keeping the current bearing. Updates stay stopped until this
            // animation ends or is cancelled.
            _map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(_currentLocation, 15f, 70, _map.getCameraPosition().bearing)), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // The idle listener is installed only after the entry animation and stays
                    // installed afterwards. Later idles while not cruising reach stopCruise, which
                    // then does nothing.
                    setOnCameraIdleListener();
                    if (!LocationSystem.isLocationPermissionDenied(getContext()))
                        _locationSystem.startUpdates(0, 0, true, BaseCruiseMap.this);
                }

                @Override
                public void onCancel() {
                    onFinish();
                }
            });
            _btnCruiseMode.setVisibility(View.GONE);
        }
    }

    private void setOnCameraIdleListener() {
        _map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Cruise stops only if a gesture happened since the last idle. The flag is cleared
                // at every idle, so later programmatic camera moves do not end cruise mode.
                if (_userGesture) {
                    stopCruise();
                }
                _userGesture = false;
            }
        });
    }

    protected void stopCruise() throws SecurityException {
        if (_cruiseMode) {
            _cruiseMode = false;
            // Restores the blue dot (when permitted), zero padding and the location button. The
            // camera flattens to tilt 0 and keeps its target, zoom and bearing.
            if (!LocationSystem.isLocationPermissionDenied(getContext()))
                _map.setMyLocationEnabled(true);
            _map.setPadding(0, 0, 0, 0);
            _btnLocation.setVisibility(View.VISIBLE);
            // Each start creates a fresh marker, so the old one is removed rather than hidden.
            _cruiseMarker.remove();
            // Updates restart after the flattening animation, finished or cancelled, again with zero
            // intervals and high accuracy.
            _locationSystem.stopUpdates();
            // The camera position is read before the animation, so the flattened view keeps the
            // current target, zoom and bearing.
            CameraPosition currentPlace = _map.getCameraPosition();
            _map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentPlace.target, currentPlace.zoom, 0, currentPlace.bearing)), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (!LocationSystem.isLocationPermissionDenied(getContext()))
                        _locationSystem.startUpdates(0, 0, true, BaseCruiseMap.this);
                }

                @Override
                public void onCancel() {
                    onFinish();
                }
            });
            // Lets the user re-enter cruise mode after a gesture has ended it.
            _btnCruiseMode.setVisibility(View.VISIBLE);
        }
    }
}
