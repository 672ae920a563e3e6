/*
 * Hosts one Google map in a child SupportMapFragment and reports it to listeners under an id taken
 * from this fragment's resource name. When the map is ready it hides the my-location button, turns
 * on traffic, and installs a LocationSource whose listener is stored in a field. If both location
 * permissions are granted, it enables the my-location layer and asks LocationSystem for the last
 * known location. Only when a location arrives and the source is active does it push that location
 * to the map, center the camera, call the ready listener and start forwarding camera changes. The
 * ready listener must be set before then, while the change listener is read at each camera change.
 */
package mobi.ixlarel.library.map.multimap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.library.map.R;

public class SingleMapFragment extends Fragment {

    public interface OnMapReadyListener {
        void onMapReady(String id, GoogleMap map);
    }

    public interface OnMapChangeListener {
        void onMapChange(String id, CameraPosition cameraPosition);
    }

    /**
     * Both listeners are optional and each is null-checked before use.
     */
    OnMapReadyListener _mapReadyListener;
    OnMapChangeListener _mapChangeListener;
    public void setOnMapReadyListener (OnMapReadyListener mapReadyListener) { _mapReadyListener = mapReadyListener; }
    public void setOnMapChangeListener (OnMapChangeListener mapChangeListener) { _mapChangeListener = mapChangeListener; }

    LocationSystem _locationSystem;
    /**
     * Set when the map activates the custom location source and cleared on deactivate; locations
     * are pushed to the map only while it is non-null.
     */
    LocationSource.OnLocationChangedListener _locationSourceListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_map, container, false);

        // The map fragment goes into the R.id.fragment container of the single_map layout. One
        // restored with a recreated view is used again.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragment, mapFragment).commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {

                // Disable my-location button in map-ui
                map.getUiSettings().setMyLocationButtonEnabled(false);

                // Show traffic layer
                map.setTrafficEnabled(true);

                // Provide location source
                map.setLocationSource(new LocationSource() {
                    @Override
                    public void activate(OnLocationChangedListener onLocationChangedListener) {
                        _locationSourceListener = onLocationChangedListener;
                    }
                    @Override
                    public void deactivate() { _locationSourceListener = null; }
                });

                // Both fine and coarse permissions must be granted; otherwise the map keeps
                // traffic but gets no location, camera move or ready callback.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Use MyLocation layer
                    map.setMyLocationEnabled(true);
                    _locationSystem = new LocationSystem (getActivity());
                    _locationSystem.getLastKnownLocation(new LocationSystem.LastKnownLocationListener() {
                        @Override
                        public void onLastKnownLocationUpdated(Location location) {
                            // A null location, or a source the map has not activated yet, drops
                            // the update, and the ready listener is not called on this path.
                            if (location != null && _locationSourceListener != null) {
                                _locationSourceListener.onLocationChanged(location);

                                // Initialize map
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng (location.getLatitude(), location.getLongitude()), 13));

                                // Map ready
                                String mapId = getResources().getResourceName(getId());
                                final String idName = mapId.substring(mapId.indexOf("/") + 1);
                                if (_mapReadyListener != null) { _mapReadyListener.onMapReady(idName, map); }
                                // Camera changes carry the same id, so a listener shared by
                                // several maps can tell them apart.
                                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                    @Override
                                    public void onCameraChange(CameraPosition cameraPosition) {
                                        if (_mapChangeListener != null) {
                                            _mapChangeListener.onMapChange(idName, cameraPosition);
                                        }
                                    }
                                });

                            }
                        }
                    });

                }

            }
        });

        return view;
    }
}
