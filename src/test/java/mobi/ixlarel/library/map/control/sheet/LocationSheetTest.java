/*
 * Checks that tapping a cluster marker opens a LocationSheet with the marker's coordinates and an
 * address looked up through the server. MarkerPage adds two markers once its map loads and shows
 * the sheet from its marker-click hook. The test taps the first marker, waits for the address,
 * then taps the second, which lies past the server's data, and expects the address to empty out
 * while the coordinates update.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.map.MapTestSupport;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;

import static org.junit.Assert.*;

public class LocationSheetTest extends MapTestSupport {
    // in the server's Portland region; past every region of its data
    static final LatLng SPOT = new LatLng(45.518914, -122.679541), NOWHERE = new LatLng(47.6, -122.33);

    /**
     * The sheet is built only after the base view exists, because it is given that view. The click
     * hook returns true, so the page handles the click itself.
     */
    public static class MarkerPage extends BaseMap {
        LocationSheet _sheet;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            _sheet = new LocationSheet(this, inflater, view);
            return view;
        }

        @Override
        protected void OnMapLoaded() {
            super.OnMapLoaded();
            // cluster() runs after both items are added, so both are rendered as markers before
            // any tap.
            _clusterManager.addItem(new ClusterMarker(getContext(), SPOT));
            _clusterManager.addItem(new ClusterMarker(getContext(), NOWHERE));
            _clusterManager.cluster();
        }

        @Override
        protected boolean OnMarkerClick(ClusterMarker marker) {
            _sheet.show(_map, marker, _padding);
            return true;
        }

        /**
         * The camera is centred on the point first, so its projected screen location falls inside
         * the map view; the touch with dy 0 is then a tap on the marker.
         */
        void tap(LatLng at) {
            _map.moveCamera(CameraUpdateFactory.newLatLng(at));
            settle();
            touch(_mapFragment.getView(), _map.getProjection().toScreenLocation(at), 0);
        }
    }

    @Test
    public void location() {
        MarkerPage page = open(main(), new MarkerPage());
        page.tap(SPOT);
        View sheet = page.getView();
        assertFalse(page._sheet.isHidden());
        assertEquals("45.518914", ((TextView) sheet.findViewById(R.id.lblLatitude)).getText().toString());
        assertEquals("-122.679541", ((TextView) sheet.findViewById(R.id.lblLongitude)).getText().toString());
        TextView address = sheet.findViewById(R.id.lblAddress);
        // The address arrives asynchronously, hence the wait before comparing the text.
        assertTrue(TestSupport.waitFor(() -> address.getText().length() > 0));
        assertEquals("Portland, OR, USA\nUnited States", address.getText().toString());

        page.tap(NOWHERE);
        assertTrue(TestSupport.waitFor(() -> address.getText().length() == 0));
        // Coordinates are shown with six decimals, so 47.6 reads "47.600000".
        assertEquals("47.600000", ((TextView) sheet.findViewById(R.id.lblLatitude)).getText().toString());
    }
}
