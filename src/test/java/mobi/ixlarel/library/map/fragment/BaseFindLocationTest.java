/*
 * Tests the find-location page. The page opens centred on the current fix, with a target image, a
 * guide message and a hidden confirm button. A drag shows the button, and clicking it passes the
 * new camera target to confirmOnClick. A second page on the same activity shows no guide; its
 * search button starts a place picker, and the picker's returned coordinates move the camera and
 * show the button.
 */
package mobi.ixlarel.library.map.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.map.MapTestSupport;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BaseFindLocationTest extends MapTestSupport {

    /**
     * The override keeps the confirmed location, so the test can compare it with the camera
     * target.
     */
    public static class FindPage extends BaseFindLocation {
        LatLng _confirmed;

        @Override
        protected void confirmOnClick(View v, LatLng selectedLocation) {
            _confirmed = selectedLocation;
        }
    }

    @Test
    public void findLocation() {
        // granted: an unanswered request would take the picker's result
        fix(45.5189, -122.6795);
        MainActivity main = main();
        FindPage page = open(main, new FindPage());
        View guide = page.getView().findViewById(R.id.msgbox);
        assertNotNull(((ImageView) page.getView().findViewById(R.id.imgTarget)).getDrawable());
        assertTrue(guide.isShown());
        assertEquals(main.getString(R.string.map_find_location_guide), ((TextView) guide.findViewById(R.id.lblMessage)).getText().toString());
        assertEquals(new LatLng(45.5189, -122.6795), page._map.getCameraPosition().target);
        assertEquals(View.GONE, page._btnConfirm.getVisibility());

        // A drag of 200 pixels upward from (300,600) moves the camera off the fix. The confirmed
        // point must therefore differ from the fix and equal the new target.
        touch(page._mapFragment.getView(), new Point(300, 600), -200);
        assertEquals(View.VISIBLE, page._btnConfirm.getVisibility());
        page._btnConfirm.performClick();
        assertNotEquals(new LatLng(45.5189, -122.6795), page._confirmed);
        assertEquals(page._map.getCameraPosition().target, page._confirmed);

        // A second page opened on the same activity must not show the guide.
        page = open(main, new FindPage());
        assertFalse(page.getView().findViewById(R.id.msgbox).isShown());
        page._btnSearch.performClick();
        // The picker request is answered with RESULT_OK and latitude and longitude extras under
        // the picker's keys; the page must move its camera to exactly those values.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 45.5187).putExtra(PlacePicker.EXTRA_LONGITUDE, -122.6798));
        settle();
        assertEquals(new LatLng(45.5187, -122.6798), page._map.getCameraPosition().target);
        assertEquals(View.VISIBLE, page._btnConfirm.getVisibility());
    }
}
