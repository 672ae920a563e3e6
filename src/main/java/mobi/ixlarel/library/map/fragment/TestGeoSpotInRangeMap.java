/*
 * Test map that, once the map loads, plots each geo spot in RangeGeoSpotSystem.nearByGeoSpots as
 * an "X" marker and fits the camera to them. An indefinite snackbar reports their count and the
 * range passed in the ARGS_RANGE_KM argument. When BaseService is not running, it plots nothing
 * and shows a snackbar asking for the service to be started. The snackbar is dismissed in onStop.
 */
package mobi.ixlarel.library.map.fragment;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import mobi.ixlarel.library.core.component.BaseService;
import mobi.ixlarel.library.location.component.RangeGeoSpotSystem;
import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.library.map.utils.MapUtils;

public class TestGeoSpotInRangeMap extends BaseMap {

    public static String ARGS_RANGE_KM = "ARGS_RANGE_KM";
    private Snackbar _snackbar;

    @Override
    protected void OnMapLoaded () {
        super.OnMapLoaded();

        if (BaseService.isRunning(getContext())) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (GeoSpot geoSpot : RangeGeoSpotSystem.nearByGeoSpots) {
                boundsBuilder.include(geoSpot.getPosition());
                MapUtils.addCustomMarker(getContext(), _map, geoSpot.getPosition(), "X");
            }
            // LatLngBounds.Builder.build throws when no point was included, so the camera moves
            // only if at least one spot exists; 100 is the edge padding in pixels.
            if (RangeGeoSpotSystem.nearByGeoSpots.size() > 0) {
                _map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
            }
            // getArguments() must be non-null here; a missing range key shows 0. The OK action
            // dismisses the same snackbar it belongs to.
            _snackbar = Snackbar.make(_snackbarContainerView, String.format("Total %d GeoSpot in range %d km", RangeGeoSpotSystem.nearByGeoSpots.size(), getArguments().getInt(ARGS_RANGE_KM, 0)), Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _snackbar.dismiss();
                        }
                    });
        }
        else {
            _snackbar = Snackbar.make(_snackbarContainerView, "Kindly start the foreground service to load geospot in range.", Snackbar.LENGTH_INDEFINITE);
        }
        _snackbar.show();
    }

    @Override
    public void onStop() {
        // The indefinite snackbar is dismissed here so it does not outlive the fragment's visible
        // state. There is none when the map has not loaded yet.
        if (_snackbar != null)
            _snackbar.dismiss();
        super.onStop();
    }
}
