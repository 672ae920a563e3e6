/*
 * A single test first checks the regions and cameras that TrafficSystem holds once the server has
 * been started, comparing region order, camera keys and one camera's name, image address and
 * coordinates. It then follows the launch path: it captures the intent SplashActivity starts,
 * builds MainActivity from that intent, and expects the camera map page with its menu title.
 */
package mobi.ixlarel.roadex;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.activity.SplashActivity;
import mobi.ixlarel.roadex.module.fragment.ModCameraMap;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.Region;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Runs once, before the test reads TrafficSystem.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void start() {
        // Joins each region as "name: key key; " so that one string comparison checks both the
        // region order and the camera order within each region.
        StringBuilder regions = new StringBuilder();
        for (Region region : TrafficSystem.get().Regions) {
            regions.append(region.getName()).append(':');
            for (Camera camera : region.Cameras)
                regions.append(' ').append(camera.getKey());
            regions.append("; ");
        }
        assertEquals("I-84: 101 102 103; I-5: 201 202; I-205: 401; US26: 501; ", regions.toString());
        Camera camera = TrafficSystem.get().getCamera("101");
        assertEquals("I-84 EB at 33rd Ave", camera.getName());
        assertEquals("http://127.0.0.1:8907/files/cameras/i84_33rd.png", camera.getImageUrl());
        // Coordinates are doubles, so they are compared within 1e-9.
        assertEquals(45.5341, camera.getLatitude(), 1e-9);
        assertEquals(-122.6306, camera.getLongitude(), 1e-9);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow records the intent instead of launching it, so the test builds MainActivity
        // from that intent itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window so the views can be found and measured.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ModCameraMap);
        assertEquals(main.getString(R.string.menu_camera_map), ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());
    }
}
