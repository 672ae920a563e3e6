/*
 * Tests the cruise map page, reached through the app's real start path: the splash activity's next
 * intent launches MainActivity, whose drawer item opens the page. One test checks that a pan
 * without location permission turns cruise mode off. The other grants permissions and follows
 * simulated fixes through the marker, camera and zoom updates. It then ends cruise by panning,
 * turns it back on with the floating button, and taps a traffic camera's marker, which ends cruise
 * again and shows that camera's details and image. The touch helpers dispatch straight to the map
 * fragment's view, which open() stores in _mapView.
 */
package mobi.ixlarel.library.map.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.activity.SplashActivity;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.roadex.MainActivity;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseCruiseMapTest {
    private View _mapView;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The down time and the event time both take the current uptime, and x and y are pixels within
     * the map view.
     */
    private void touch(int action, float x, float y) {
        _mapView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A vertical drag of 100 pixels from (100,300) to (100,200) stands in for a user panning the
     * map.
     */
    private void pan() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
    }

    private BaseCruiseMap open() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash activity started, so it receives
        // whatever that intent carries. visible() attaches its window, so the touches reach
        // laid-out views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_cruise_mode, 0);
        TestSupport.settle();
        // The page is whatever fragment now holds R.id.content, so the cast fails if the drawer
        // action opened some other page.
        BaseCruiseMap page = (BaseCruiseMap) main.getSupportFragmentManager().findFragmentById(R.id.content);
        _mapView = page._mapFragment.getView();
        return page;
    }

    @Test
    public void panWithoutLocationPermissionEndsCruise() {
        BaseCruiseMap page = open();
        assertTrue(page._cruiseMode);
        pan();
        TestSupport.settle();
        assertFalse(page._cruiseMode);
    }

    @Test
    public void cruise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BaseCruiseMap page = open();

        // Every traffic camera must be a cluster item, and each item's rendered marker must sit at
        // the item's own position.
        assertEquals(TrafficSystem.get().getCameras().size(), page._clusterManager.getAlgorithm().getItems().size());
        for (ClusterMarker item : page._clusterManager.getAlgorithm().getItems())
            assertEquals(item.getPosition(), item.getMarker().getPosition());
        assertTrue(page._cruiseMode);
        // Entering cruise mode puts the cruise marker at the current location and sets the camera
        // to tilt 70 and zoom 15.
        assertEquals(page.getCurrentLocation(), page._cruiseMarker.getPosition());
        assertEquals(70, page._map.getCameraPosition().tilt, 0);
        assertEquals(15, page._map.getCameraPosition().zoom, 0);

        Camera camera = TrafficSystem.get().getCamera("101");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The marker's declared _rotation field is opened by reflection, so each step can compare
        // it with the fix's bearing.
        Field rotation = Marker.class.getDeclaredField("_rotation");
        rotation.setAccessible(true);
        // Each row is {speed, expected zoom}: speed 5 gives zoom 16.5, 10 gives 15.5 and 25 gives
        // 15, so the zoom falls as the speed rises.
        float[][] speedZoom = {{5, 16.5f}, {10, 15.5f}, {25, 15}};
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Fix i lies 0.002 + i×0.0001 degrees south of camera 101 with bearing 10i+5. For
            // example, step 2 is 0.0022 south with bearing 25, and the marker and camera must both
            // follow it.
            fix.setLatitude(camera.getLatitude() - 0.002 - i * 0.0001);
            fix.setLongitude(camera.getLongitude());
            fix.setSpeed(speedZoom[i][0]);
            fix.setBearing(10 * i + 5);
            shadowOf(locationManager).simulateLocation(fix);
            TestSupport.settle();
            LatLng position = new LatLng(fix.getLatitude(), fix.getLongitude());
            assertEquals(position, page._cruiseMarker.getPosition());
            assertEquals(fix.getBearing(), (float) rotation.get(page._cruiseMarker), 0);
            assertEquals(position, page._map.getCameraPosition().target);
            assertEquals(fix.getBearing(), page._map.getCameraPosition().bearing, 0);
            assertEquals(speedZoom[i][1], page._map.getCameraPosition().zoom, 0);
        }

        View cruiseButton = page.getView().findViewById(R.id.fabCruiseMode);
        assertEquals(View.GONE, cruiseButton.getVisibility());
        pan();
        // One main-looper task runs at a time until the flag drops, so the second pan arrives
        // while the first pan's exit is still under way.
        while (page._cruiseMode)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // a second pan cancels the flattening; updates come again all the same
        pan();
        TestSupport.settle();
        assertFalse(page._cruiseMode);
        assertEquals(View.VISIBLE, cruiseButton.getVisibility());
        // Outside cruise mode a new fix still updates the current location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(camera.getLatitude() - 0.003);
        fix.setLongitude(camera.getLongitude());
        shadowOf(locationManager).simulateLocation(fix);
        TestSupport.settle();
        assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), page.getCurrentLocation());

        // The floating button, gone during cruise and visible after it, restores cruise mode
        // together with its 70 tilt.
        cruiseButton.performClick();
        TestSupport.settle();
        assertTrue(page._cruiseMode);
        assertEquals(70, page._map.getCameraPosition().tilt, 0);

        // the server may have been another test JVM's that has ended meanwhile
        TestSupport.startServer();
        // A tap at camera 101's projected screen point ends cruise mode, puts the camera's name in
        // lblDesc and loads its image asynchronously.
        Point point = page._map.getProjection().toScreenLocation(camera.getPosition());
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
        TestSupport.settle();
        assertFalse(page._cruiseMode);
        assertEquals(camera.getName(), ((TextView) page.getView().findViewById(R.id.lblDesc)).getText().toString());
        ImageView image = page.getView().findViewById(R.id.imgCamImage);
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null));
    }
}
