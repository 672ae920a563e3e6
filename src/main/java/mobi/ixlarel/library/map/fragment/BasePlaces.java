/*
 * Extends the base map fragment with a place browser. A list sheet picks a place type, and a
 * Places helper fetches nearby spots around the current location; each spot is added to the
 * inherited cluster manager as a PlaceClusterMarker. Tapping one of those markers looks up its
 * place and opens the detail sheet. Both sheets are built in onCreateView from the inflated view,
 * while the Places helper exists only between onStart and onStop, so marker taps and type
 * selections are expected only while the fragment is started. Back presses and map taps close the
 * detail sheet.
 */
package mobi.ixlarel.library.map.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.control.sheet.PlaceDetailSheet;
import mobi.ixlarel.library.map.control.sheet.PlaceListSheet;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.utils.Places;

public class BasePlaces extends BaseMap implements PlaceListSheet.PlaceListListener {

    protected PlaceListSheet _placeListSheet;
    protected PlaceDetailSheet _placeDetailSheet;
    protected Places _places;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The sheets are built from the view returned by the base class, so they must come after
        // super.onCreateView; later callbacks use them with no null checks.
        _placeListSheet = new PlaceListSheet(this, inflater, view);
        _placeDetailSheet = new PlaceDetailSheet(this, inflater, view);
        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited layer button is hidden on this map.
        _btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onStart () {
        super.onStart();
        // A new Places helper is made on every start and destroyed in onStop.
        _places = new Places(getActivity());
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back closes an open detail sheet and consumes the key by returning true; only when the
        // sheet is already hidden does the base handling run.
        if (!_placeDetailSheet.isHidden()) {
            _placeDetailSheet.hide();
            return true;
        }
        else return super.onBackKeyPressed();
    }

    @Override
    public void onMapReady (GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Relies on _map being set once super.onMapReady returns.
        _map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_places));
    }

    @Override
    protected void OnMapLoaded () {
        super.OnMapLoaded();
        // The place list sheet is first shown only after the map has finished loading.
        _placeListSheet.initShow();
    }

    @Override
    protected void onInitLocationReady (LatLng latLng) {
        super.onInitLocationReady(latLng);
        // Centers on the first known location at the inherited DEFAULT_ZOOM.
        _map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
    }

    @Override
    protected boolean OnMarkerClick(ClusterMarker marker) {
        super.OnMarkerClick(marker);
        // The cast holds because onPlaceTypeSelected adds only PlaceClusterMarker items; the
        // spot's place id is resolved asynchronously through the Places helper.
        _places.getPlace(((PlaceClusterMarker) marker).getSpot().getPlaceId(), new Places.OnPlaceListener() {
            @Override
            public void onPlaceReady(Place place) {
                // An invalid place result shows a "not found" snackbar instead of the detail
                // sheet.
                if (place.isDataValid()) {
                    _placeDetailSheet.show(_map, (PlaceClusterMarker) marker, _padding, _places, place);
                }
                else {
                    Snackbar.make(_snackbarContainerView, R.string.map_no_item_found, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The base result is ignored and false is always returned.
        return false;
    }

    @Override
    protected void OnMapClick (LatLng latLng) {
        super.OnMapClick(latLng);
        _placeDetailSheet.hide();
    }

    @Override
    public void onStop () {
        super.onStop();
        _places.destroy();
    }

    @Override
    public void onPlaceTypeSelected(Places.Types type) {
        // A new type replaces earlier results: map shapes and cluster items are cleared, the list
        // sheet collapses, and a progress indicator shows until the spots arrive.
        _map.clear();
        _clusterManager.clearItems();
        _placeListSheet.collapsed();
        showProgress();
        _places.getSpots(_currentLocation, 1000, type, new Places.OnSpotsListener() {
            @Override
            public void onSpotsReady(List<Places.Spot> spots) {
                // hideProgress runs before the branch, so the indicator clears whether or not
                // spots were found.
                hideProgress();
                if (spots.size() > 0)  {
                    PlaceClusterMarker marker;
                    for (Places.Spot spot: spots) {
                        marker = new PlaceClusterMarker(getContext(), spot, type);
                        _clusterManager.addItem(marker);
                    }
                    // The cluster manager was cleared above, so fitting all its items frames
                    // exactly the new spots.
                    _clusterManager.bound(true);
                }
                else {
                    Snackbar.make(_snackbarContainerView, R.string.map_no_item_found, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Cluster item that keeps its Places.Spot so a tap can find the place id; its icon is the
     * type's drawable over a background chosen by whether the spot is active.
     */
    public class PlaceClusterMarker extends ClusterMarker {

        private Places.Spot _spot;

        public Places.Spot getSpot () { return _spot; }

        public PlaceClusterMarker(Context context, Places.Spot spot, Places.Types type) {
            super(context, spot.getPosition());
            Bitmap icon;
            if (spot.isActive()) {
                // On the 120x120 icon, insets of 25 left, 20 top, 25 right and 40 bottom place the
                // type drawable in the box (25,20)-(95,80), 70 wide and 60 tall.
                icon = ClusterMarker.getMarkerMixIcon(context, R.drawable.ic_marker_bg, type.getDrawableResId(context), 25, 20, 25, 40);
            }
            else {
                icon = ClusterMarker.getMarkerMixIcon(context, R.drawable.ic_marker_spotalert, type.getDrawableResId(context), 25, 20, 25, 40);
            }
            // setIcon(Bitmap) swaps only the normal icon; the selected icon that the super
            // constructor built from ic_marker_bg is left as is.
            setIcon(icon);
            _spot = spot;
        }
    }
}
