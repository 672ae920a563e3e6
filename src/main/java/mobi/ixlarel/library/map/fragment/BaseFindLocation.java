/*
 * Map fragment for choosing a location: the confirm button passes the camera's current target to
 * confirmOnClick. The confirm button stays hidden until the user drags the map or a place search
 * finishes animating to its result. The home, office and confirm handlers are empty hooks for
 * subclasses. On the first map load a guide message is shown once, tracked by a preference flag.
 */
package mobi.ixlarel.library.map.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.R;

public class BaseFindLocation extends BaseMap {
    /**
     * Preference key whose missing value is read as true, so the guide shows until it has been
     * stored as false.
     */
    private final String PREF_KEY_MAP_FIND_LOCATION_FIRST_LOAD = "PREF_KEY_MAP_FIND_LOCATION_FIRST_LOAD";
    protected FloatingActionButton _btnHome, _btnOffice, _btnConfirm;
    private ImageView _imgTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_find, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _imgTarget = view.findViewById(R.id.imgTarget);
        // A 120×120 target icon, tinted black.
        Bitmap targetBitmap = Utils.createBitmap(getContext(), R.drawable.ic_gps_not_fixed_white_48dp, 120, 120, 0 );
        _imgTarget.setImageBitmap(Utils.tintColor(targetBitmap, Color.BLACK));
        _btnHome = view.findViewById(R.id.btnHome);
        _btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeOnClick(v);
            }
        });
        _btnOffice = view.findViewById(R.id.btnOffice);
        _btnOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                officeOnClick(v);
            }
        });
        _btnConfirm = view.findViewById(R.id.btnConfirm);
        _btnConfirm.setVisibility(View.GONE);
        _btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is read at click time, so it reflects wherever the camera has moved
                // since the button appeared.
                confirmOnClick(v, _map.getCameraPosition().target);
            }
        });
        // The base class hides search by default; this screen turns it on.
        _btnSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Hook for subclasses. The click listener ignores the returned value.
     */
    protected LatLng homeOnClick(View v) {
        return null;
    }

    protected LatLng officeOnClick(View v) {
        return null;
    }

    protected void confirmOnClick(View v, LatLng selectedLocation) {
    }

    @Override
    protected void OnMapLoaded() {
        super.OnMapLoaded();
        // The guide shows once, then the flag is saved as false so later loads skip it.
        if (BaseApp.Prefs.getBoolean(PREF_KEY_MAP_FIND_LOCATION_FIRST_LOAD, true)) {
            showMessageBox(R.string.map_find_location_guide);
            BaseApp.Prefs.edit().putBoolean(PREF_KEY_MAP_FIND_LOCATION_FIRST_LOAD, false).apply();
        }
    }

    @Override
    protected void onInitLocationReady(LatLng position) {
        super.onInitLocationReady(position);
        // Moves from the base class's wide start view (zoom 5) to DEFAULT_ZOOM (13) at the first
        // real position.
        _map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM));
    }

    @Override
    protected void OnCameraMoveStarted(int reason) {
        super.OnCameraMoveStarted(reason);
        // Only user drags reveal confirm; the automatic move to the first location does not.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
            _btnConfirm.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSearchLocationDone(Place place) {
        super.onSearchLocationDone(place);
        // Confirm appears only when the camera reaches the picked place. A cancelled animation
        // leaves its visibility unchanged.
        _map.animateCamera(CameraUpdateFactory.newLatLng(place.getLatLng()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                _btnConfirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
