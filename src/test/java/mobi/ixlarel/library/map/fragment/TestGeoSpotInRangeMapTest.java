/*
 * Tests the page that shows geospots within range of the current fix, using RangeGeoSpotSystem's
 * static nearByGeoSpots as the list that both the system and the test read. The system starts with
 * a near spot and gets a far one inserted before the first fix. The page, opened with a 1 km
 * range, shows a warning until AppService is reported as running; after that it reports the count
 * and draws one marker per spot in range. Later fixes shift the range and fire the enter callback
 * for each spot reached. A second test clicks the page's buttons and removes the page before its
 * map loads.
 */
package mobi.ixlarel.library.map.fragment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.library.location.component.RangeGeoSpotSystem;
import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.library.map.MapTestSupport;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.roadex.AppService;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TestGeoSpotInRangeMapTest extends MapTestSupport {

    /**
     * All spots share one longitude, a radius of 50, the enter transition and no expiry. The id is
     * built from the coordinates, so the ids of drawn markers can be rebuilt from their positions.
     */
    private static GeoSpot spot(double latitude) {
        return new GeoSpot(GeoSpot.buildId(latitude, -122.6795), latitude, -122.6795, 50, Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.NEVER_EXPIRE);
    }

    /**
     * Returns the ids of nearByGeoSpots in list order, for comparison with expected id lists.
     */
    private static List<Object> inRange() {
        List<Object> ids = new ArrayList<>();
        for (GeoSpot spot : RangeGeoSpotSystem.nearByGeoSpots)
            ids.add(spot.getId());
        return ids;
    }

    private static TestGeoSpotInRangeMap page() {
        TestGeoSpotInRangeMap page = new TestGeoSpotInRangeMap();
        page.setArguments(new Bundle());
        // The range argument of 1 is what the snackbar reports as "1 km".
        page.getArguments().putInt(TestGeoSpotInRangeMap.ARGS_RANGE_KM, 1);
        return page;
    }

    @Test
    public void spotsInRange() throws Exception {
        GeoSpot near = spot(45.52), far = spot(45.54);
        List<Object> triggered = new ArrayList<>();
        fix(45.5189, -122.6795);
        MainActivity main = main();
        RangeGeoSpotSystem system = new RangeGeoSpotSystem(main);
        system.start(new ArrayList<>(Collections.singletonList(near)), 1000, (spot, location) -> {
            triggered.add(spot);
            triggered.add(location.getLatitude());
        });
        // before the first fix reaches the system
        system.insert(far);
        open(main, page());
        // With the system's range of 1000, the near spot (about 0.12 km from 45.5189) is in range
        // and the far one (about 2.3 km) is out. The list also holds an id built from the fix
        // itself.
        assertEquals(Arrays.asList(near.getId(), GeoSpot.buildId(45.5189, -122.6795)), inRange());
        assertEquals("Kindly start the foreground service to load geospot in range.", snackbar(main));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, AppService.class);
        // The shadowed ActivityManager now lists AppService as running, and a freshly opened page
        // must report the count instead of the warning.
        shadowOf(main.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        TestGeoSpotInRangeMap page = open(main, page());
        assertEquals("Total 2 GeoSpot in range 1 km", snackbar(main));
        // GoogleMap's _markers field is read by reflection. Ids rebuilt from the marker positions
        // must equal the range list in the same order.
        Field markers = GoogleMap.class.getDeclaredField("_markers");
        markers.setAccessible(true);
        List<Object> shown = new ArrayList<>();
        for (Marker marker : (List<Marker>) markers.get(page._map))
            shown.add(GeoSpot.buildId(marker.getPosition().latitude, marker.getPosition().longitude));
        assertEquals(inRange(), shown);

        // A fix at the near spot's latitude fires the callback once, with that spot and the fix
        // latitude 45.52.
        fix(45.52, -122.6795);
        assertEquals(Arrays.asList(near, 45.52), triggered);
        fix(45.539, -122.6795);
        // At 45.539 the near spot is about 2.1 km away and drops out, while the far one comes in
        // alongside the fix's own id.
        assertEquals(Arrays.asList(far.getId(), GeoSpot.buildId(45.539, -122.6795)), inRange());
        fix(45.54, -122.6795);
        // Reaching the far spot adds a second pair, so the earlier pair stays first.
        assertEquals(Arrays.asList(near, 45.52, far, 45.54), triggered);
    }

    @Test
    public void pageUsedAndLeftBeforeItsMapLoads() {
        MainActivity main = main();
        TestGeoSpotInRangeMap page = page();
        // The title is set the way open() sets it, but the page is committed and removed without
        // settling, so its map never loads and _map must stay null after the button clicks.
        page.getArguments().putInt("ARG_TITLE_RES_ID", R.string.map_places);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitNow();
        for (int button : new int[]{R.id.btnLocation, R.id.btnTraffic, R.id.btnSatelliteView, R.id.btnLayer})
            page.getView().findViewById(button).performClick();
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertNull(page._map);
    }
}
