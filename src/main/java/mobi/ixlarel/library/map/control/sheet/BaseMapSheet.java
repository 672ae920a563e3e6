/*
 * Base for bottom sheets shown over a Google map. It builds the Sheet from the fragment's context
 * and keeps the fragment, then remembers the map handed to show so subclasses can recenter the
 * camera.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mobi.ixlarel.library.core.control.Sheet;

public abstract class BaseMapSheet extends Sheet {
    protected Fragment _fragment;
    protected GoogleMap _map;

    public BaseMapSheet(Fragment fragment, LayoutInflater inflater, View view, int sheetLayoutId) {
        this(fragment, inflater, view, sheetLayoutId, false);
    }

    public BaseMapSheet(Fragment fragment, LayoutInflater inflater, View view, int sheetLayoutId, boolean isHiddenCollapseMode) {
        super(fragment.getContext(), inflater, view, sheetLayoutId, isHiddenCollapseMode);
        _fragment = fragment;
    }

    /**
     * The map is only stored here, so moveToCenter and any subclass map call need show to have run
     * first.
     */
    protected void show(GoogleMap map, int peekHeight, boolean applyCollapseMode) {
        super.show(peekHeight, true, applyCollapseMode);
        _map = map;
    }

    /**
     * Jumps to the point without animation and keeps the current zoom; the builder leaves bearing
     * and tilt at zero, so any rotation or tilt is reset.
     */
    protected void moveToCenter(LatLng latLng) {
        CameraPosition oldPos = _map.getCameraPosition();

        CameraPosition pos = new CameraPosition.Builder()
                .target(latLng)
                .zoom(oldPos.zoom)
                .build();

        _map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
}
