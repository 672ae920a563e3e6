/*
 * Tests the places page against the test server's Portland data. choose() clicks a type button and
 * waits for the progress bar to hide, and tapPlace() taps the marker of one place id. The test
 * lists restaurants and opens detail sheets, closing them once by the back key and once by a map
 * tap. It then checks that an empty gas-station search shows the no-item snackbar and runs a
 * keyword query straight through the page's Places object.
 */
package mobi.ixlarel.library.map.fragment;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.map.MapTestSupport;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.utils.Places;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.*;

public class BasePlacesTest extends MapTestSupport {
    private BasePlaces _page;

    private void choose(Places.Types type) {
        GridView grid = _page.getView().findViewById(R.id.gridTypes);
        // The button is taken from an adapter view built for the enum ordinal, so this relies on
        // the grid keeping the order of Places.Types.
        grid.getAdapter().getView(type.ordinal(), null, grid).findViewById(R.id.btnType).performClick();
        // The result of waitFor is ignored, so a search that never ends still falls through to
        // settle() and the assertions.
        TestSupport.waitFor(() -> _page._progressBar.getVisibility() == View.GONE);
        settle();
    }

    private void tapPlace(String id) {
        // Every item is cast to PlaceClusterMarker. A touch is sent for each item whose place id
        // matches, and none when no item matches.
        for (ClusterMarker marker : _page._clusterManager.getAlgorithm().getItems())
            if (((BasePlaces.PlaceClusterMarker) marker).getSpot().getPlaceId().equals(id))
                touch(_page._mapFragment.getView(), _page._map.getProjection().toScreenLocation(marker.getPosition()), 0);
    }

    @Test
    public void places() {
        fix(45.5189, -122.6795);
        MainActivity main = main();
        _page = open(main, new BasePlaces());
        assertFalse(_page._placeListSheet.isHidden());
        choose(Places.Types.RESTAURANT);
        // Six restaurants are expected, each inside the visible region, so the camera must fit all
        // results.
        assertEquals(6, _page._clusterManager.getAlgorithm().getItems().size());
        for (ClusterMarker marker : _page._clusterManager.getAlgorithm().getItems())
            assertTrue(_page._map.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition()));

        tapPlace("pdx-noodle-house");
        View sheet = _page.getView();
        assertEquals("Burnside Noodle House\nActive: true\nOpen: true\nRating: 4", ((TextView) sheet.findViewById(R.id.lblName)).getText().toString());
        assertFalse(_page._placeDetailSheet.isHidden());
        // The photo loads asynchronously, so the test waits for a drawable.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) sheet.findViewById(R.id.imgPhoto)).getDrawable() != null));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(_page._placeDetailSheet.isHidden());

        // The grill's details must show with photoContainer gone.
        tapPlace("pdx-morrison-grill");
        assertEquals(View.GONE, sheet.findViewById(R.id.photoContainer).getVisibility());
        assertFalse(_page._placeDetailSheet.isHidden());
        // A tap at (1,1), away from every marker, must close the detail sheet.
        touch(_page._mapFragment.getView(), new Point(1, 1), 0);
        assertTrue(_page._placeDetailSheet.isHidden());

        choose(Places.Types.GAS_STATION);
        assertEquals(0, _page._clusterManager.getAlgorithm().getItems().size());
        assertEquals(main.getString(R.string.map_no_item_found), snackbar(main));

        List<Places.Spot> found = new ArrayList<>();
        // The query asks for "park garage" within 1000 of the current location; its callback may
        // come later, so the list is polled until it fills, and exactly one spot must match.
        _page._places.getSpots(_page.getCurrentLocation(), 1000, "park garage", found::addAll);
        assertTrue(TestSupport.waitFor(() -> found.size() > 0));
        assertEquals(1, found.size());
        assertEquals("pdx-morrison-garage", found.get(0).getPlaceId());
    }
}
