/*
 * Base map fragment with floating map controls, device-location tracking and a place-search hook
 * for subclasses. onCreate builds the LocationSystem and sets _currentLocation to its default
 * location. onViewCreated wires the buttons and requests the map asynchronously. onMapReady
 * configures the map, installs a custom location source and forwards map events to protected
 * hooks. When the map has loaded, OnMapLoaded either requests location permission or starts
 * location via initLocation. Every fix passes through processLocation, which feeds the map's
 * location layer, updates _currentLocation and fires onInitLocationReady once, for the first
 * non-default fix.
 */
package mobi.ixlarel.library.map.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;

import mobi.ixlarel.library.core.activity.BaseDrawerActivity;
import mobi.ixlarel.library.core.control.floatingmenu.ActionButton;
import mobi.ixlarel.library.core.control.floatingmenu.ActionsMenu;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.object.ClusterMarkerManager;

public class BaseMap extends BaseFragment implements OnMapReadyCallback, LocationSystem.LocationUpdatedListener {
    /**
     * Request codes that let the permission and activity-result callbacks tell these two requests
     * apart.
     */
    private final int PERMISSION_REQ_CODE = 2248;
    private final int REQUEST_PLACE_PICKER = 2249;

    protected SupportMapFragment _mapFragment;
    /**
     * Never null: it holds the LocationSystem's default location until a fix arrives.
     */
    protected LatLng _currentLocation;

    protected GoogleMap _map;
    protected ProgressBar _progressBar;
    protected ActionsMenu _mainMenu;
    protected ActionButton _btnLayer, _btnLocation, _btnSatelliteView, _btnTraffic;
    protected FloatingActionButton _btnSearch;
    protected ClusterMarkerManager _clusterManager;
    /**
     * Action-bar height in pixels. It is used as top map padding so map content is not placed
     * under the title bar.
     */
    protected int _padding;

    /**
     * Set when the map activates the custom location source and cleared on deactivation.
     * processLocation pushes each fix to it so the location layer shows it.
     */
    protected LocationSource.OnLocationChangedListener _locationSourceListener;
    /**
     * Guards onInitLocationReady so it runs at most once per fragment instance.
     */
    private boolean _initLocationReady;
    protected LocationSystem _locationSystem;
    /**
     * Update intervals in milliseconds (10 s by default), used in onResume and initLocation.
     * Subclasses may change them before updates start.
     */
    protected int _locationUpdatesInterval = 10000;
    protected int _locationUpdatesFastestInterval = 10000;
    protected boolean _locationUpdatesHighAccuracy = false;

    /**
     * Zoom that subclasses use when moving to the first real position.
     */
    protected final float DEFAULT_ZOOM = 13f;

    /**
     * Style resource that the layer button toggles between the default and road styles.
     */
    private int _mapStyle = R.raw.map_style_default;

    public LatLng getCurrentLocation() {
        return _currentLocation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _padding = Utils.getActionBarHeight(getContext());

        _locationSystem = new LocationSystem(getContext());
        // Default coordinates used until a real fix replaces them.
        _currentLocation = new LatLng(_locationSystem.getDefaultLocation().getLatitude(), _locationSystem.getDefaultLocation().getLongitude());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (_titleBar != null)
            _titleBar.hide();
        view.findViewById(R.id.btnToggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseDrawerActivity)
                    ((BaseDrawerActivity) getActivity()).openDrawer();
            }
        });
        ((TextView) view.findViewById(R.id.lblTitle)).setText(getArguments().getInt(ARG_TITLE_RES_ID));
        _mainMenu = view.findViewById(R.id.mapMainMenu);

        _btnLocation = view.findViewById(R.id.btnLocation);
        _btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_map == null)
                    return;
                // Before any fix this animates to the default location.
                _map.animateCamera(CameraUpdateFactory.newLatLng(_currentLocation));
            }
        });
        _btnTraffic = view.findViewById(R.id.btnTraffic);
        _btnTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_map == null)
                    return;
                _map.setTrafficEnabled(!_map.isTrafficEnabled());
            }
        });
        _btnSatelliteView = view.findViewById(R.id.btnSatelliteView);
        _btnSatelliteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_map == null)
                    return;
                // Toggles between normal and satellite. Any other map type switches to normal.
                _map.setMapType(_map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
            }
        });
        _btnLayer = view.findViewById(R.id.btnLayer);
        _btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_map == null)
                    return;
                // Custom styles apply only to the normal map type, so the type is reset before the
                // style is swapped.
                _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                _mapStyle = (_mapStyle == R.raw.map_style_road ? R.raw.map_style_default : R.raw.map_style_road);
                _map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), _mapStyle));
            }
        });
        _btnSearch = view.findViewById(R.id.btnSearch);
        // Hidden by default; subclasses that offer search make it visible.
        _btnSearch.setVisibility(View.GONE);
        _btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    Intent intent = builder.build(getActivity());
                    // The chosen place comes back in onActivityResult under REQUEST_PLACE_PICKER.
                    // Play services errors are only printed.
                    startActivityForResult(intent, REQUEST_PLACE_PICKER);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        _progressBar = view.findViewById(R.id.progressBar);
        _mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady sets _map. The buttons that use _map do nothing until then.
        _mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!LocationSystem.isLocationPermissionDenied(getContext())) {
            _locationSystem.startUpdates(_locationUpdatesInterval, _locationUpdatesFastestInterval, _locationUpdatesHighAccuracy, this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;
        // Reserves the action-bar height at the top so map controls and the focus point sit below
        // the title bar.
        _map.setPadding(0, _padding, 0, 0);
        _map.getUiSettings().setMyLocationButtonEnabled(false);
        _map.getUiSettings().setMapToolbarEnabled(false);
        _map.getUiSettings().setCompassEnabled(false);
        // The map's location layer shows only fixes pushed through this source by processLocation,
        // not fixes from its own provider.
        _map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                _locationSourceListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                _locationSourceListener = null;
            }
        });
        _clusterManager = new ClusterMarkerManager(getContext(), _map);
        _clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterMarker>() {
            @Override
            public boolean onClusterItemClick(ClusterMarker item) {
                // The hook's boolean is returned to the cluster manager as the click result.
                return OnMarkerClick(item);
            }
        });
        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OnMapLoaded();
            }
        });
        _map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                OnMapClick(latLng);
            }
        });
        _map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                OnMapLongClick(latLng);
            }
        });
        _map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                OnCameraMoveStarted(i);
            }
        });

        // Starts at a wide zoom of 5 over the current, usually default, location and hides the
        // progress bar, since the map is now usable.
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(_currentLocation, 5f));
        hideProgress();
    }

    private void initLocation() throws SecurityException {
        // Needs location permission. It is reached only from OnMapLoaded when permission is not
        // denied, or after a grant.
        _map.setMyLocationEnabled(true);
        // If the location settings need changing, an indefinite snackbar offers the system
        // resolution dialog. onSuccess needs no action.
        _locationSystem.checkLocationService(new LocationSystem.LocationServiceListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onResolutionRequired(final ResolvableApiException resolvable) {
                Snackbar snackbar = Snackbar.make(_snackbarContainerView, R.string.location_service_required_content, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.location_service_required_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Request code 0 is not handled in onActivityResult.
                            resolvable.startResolutionForResult(getActivity(), 0);
                        } catch (IntentSender.SendIntentException sendEx) {
                            sendEx.printStackTrace();
                        }
                    }
                });
                snackbar.show();
            }
        });
        // Updates start at once, alongside the settings check.
        _locationSystem.startUpdates(_locationUpdatesInterval, _locationUpdatesFastestInterval, _locationUpdatesHighAccuracy, this);
        // The last known location goes through the same path, so a position can appear before the
        // first periodic update.
        _locationSystem.getLastKnownLocation(new LocationSystem.LastKnownLocationListener() {
            @Override
            public void onLastKnownLocationUpdated(Location location) {
                processLocation(location);
            }
        });
    }

    private void processLocation(Location location) {
        // Before the map activates the source, a fix is not shown but is still stored in
        // _currentLocation.
        if (_locationSourceListener != null)
            _locationSourceListener.onLocationChanged(location);
        _currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Default-location fixes update _currentLocation but do not count as ready. For example, a
        // default first fix fires nothing, and the next real fix fires the hook once.
        if (!LocationSystem.isDefaultLocation(location) && !_initLocationReady) {
            _initLocationReady = true;
            onInitLocationReady(_currentLocation);
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        processLocation(location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted. Only the first entry, fine
        // location, decides whether location starts.
        if (requestCode == PERMISSION_REQ_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                initLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLACE_PICKER && resultCode == Activity.RESULT_OK) {
            // Only a successful pick for this request code reaches the hook.
            onSearchLocationDone(PlacePicker.getPlace(getContext(), data));
        }
    }

    @Override
    public void onPause() {
        // Updates stop on pause and restart in onResume only if permission is not denied.
        _locationSystem.stopUpdates();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Releases the LocationSystem when the fragment detaches from its activity.
        _locationSystem.destroy();
        super.onDetach();
    }

    /**
     * Hook called once with the first non-default position; subclasses move the camera here.
     */
    protected void onInitLocationReady(LatLng position) {

    }

    protected void OnMapLoaded() {
        // Requests fine and coarse location together. The answer arrives in
        // onRequestPermissionsResult, which calls initLocation on a grant.
        if (getContext() != null && LocationSystem.isLocationPermissionDenied(getContext())) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQ_CODE);
        }
        else {
            initLocation();
        }
    }

    protected void OnMapClick(LatLng latLng) {
        // Any tap on the map collapses the floating menu. Subclasses that override this should
        // call super to keep that behaviour.
        _mainMenu.collapse();
    }

    protected boolean OnMarkerClick(ClusterMarker clusterMarker) {
        // Returns false, meaning the click was not marked as handled.
        _mainMenu.collapse();
        return false;
    }

    protected void OnMapLongClick(LatLng latLng) {

    }

    protected void OnCameraMoveStarted(int reason) {

    }

    /**
     * Also called at the end of onMapReady, so the bar disappears once the map is ready.
     */
    protected void hideProgress() {
        _progressBar.setVisibility(View.GONE);
    }

    protected void showProgress() {
        _progressBar.setVisibility(View.VISIBLE);
    }

    protected void onSearchLocationDone(Place place) {

    }
}
