/*
 * Bottom sheet tied to one selected cluster marker. show swaps the selection, and while the sheet
 * slides open it pads the bottom of the map by the visible sheet height and recenters on the
 * marker. Hiding the sheet, or collapsing it in hidden-collapse mode, deselects and forgets the
 * marker; when the sheet becomes hidden the bottom padding is also cleared.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.object.ClusterMarker;

public class MarkerSheet extends BaseMapSheet {

	public ClusterMarker getMarker() {
		return _marker;
	}

	protected ClusterMarker _marker;
    int _padding;

    public MarkerSheet(Fragment fragment, LayoutInflater inflater, View view, int sheetLayoutId) {
        super(fragment, inflater, view, sheetLayoutId);

        _btnMain.setImageResource(R.drawable.ic_pin_drop_white_48dp);
    }

    @Override
    protected void onLayoutReady(int rootHeight, int rootWidth) {
        super.onLayoutReady(rootHeight, rootWidth);
        // The sheet takes half the root's height, e.g. a root of 1920 gives 960.
        _sheet.getLayoutParams().height = rootHeight/2;
    }

    protected void show(GoogleMap map, int peekHeight, boolean applyCollapseMode, ClusterMarker marker, int padding) {
        super.show(map, peekHeight, applyCollapseMode);

        // Showing the same marker again changes nothing, including _padding, which is only stored
        // for a new marker.
        if (!marker.equals(_marker)) {
            if (_marker != null)
                _marker.deselect();

            _marker = marker;
            _marker.select();
            _padding = padding;
        }
    }

    @Override
    protected void OnSlide(View bottomSheet, float slideOffset) {
        super.OnSlide(bottomSheet, slideOffset);

        if (_map != null) {
            // Positive offsets lie between collapsed and expanded; the bottom padding is that
            // share of the sheet height, e.g. 960 at 0.5 gives 480, so the recentered marker sits
            // above the sheet.
            if (slideOffset > 0) {
                _map.setPadding(0, _padding, 0, (int) (_sheet.getHeight() * slideOffset));

                if (_marker != null && _marker.getPosition() != null)
                    moveToCenter(_marker.getPosition());
            }
        }
    }

    @Override
    protected void OnStateChanged(View bottomSheet, int newState) {
        super.OnStateChanged(bottomSheet, newState);
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            // Removes the bottom padding and recenters on the current camera target, now measured
            // against the full map.
            _map.setPadding(0, _padding, 0, 0);
            moveToCenter(_map.getCameraPosition().target);
        } else if (_isHiddenCollapseMode && newState == BottomSheetBehavior.STATE_COLLAPSED) {
            if (_marker != null) {
                _marker.deselect();
            }
            _marker = null;
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (_marker != null) {
            _marker.deselect();
            _marker = null;
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }
}
