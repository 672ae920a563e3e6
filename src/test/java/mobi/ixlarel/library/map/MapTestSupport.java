/*
 * Base for Robolectric map tests, run on a fixed phone-sized screen. It starts the test server
 * once per class, builds a MainActivity, swaps a page into its content container, and drives that
 * page with simulated location fixes, touch gestures and snackbar reads. Every helper that changes
 * state ends by settling the main looper, so the assertions that follow see the page after its
 * posted work has run. Tests call main() first, then open() with a page, then fix(), touch() or
 * snackbar() as they need.
 */
package mobi.ixlarel.library.map;

import android.Manifest;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.roadex.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Map pages opened in the app's MainActivity on a phone screen, fixes, touches, snackbar text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public abstract class MapTestSupport {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Snackbar state is cleared before the activity is built, and setup() takes the activity
     * through its whole start-up lifecycle.
     */
    protected static MainActivity main() {
        TestSupport.clearSnackbars();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pages built without arguments get a fresh Bundle before the title resource is written. The
     * transaction is committed synchronously, so the page's view exists before settle() runs and
     * before the page is returned.
     */
    protected static <T extends Fragment> T open(MainActivity main, T page) {
        if (page.getArguments() == null)
            page.setArguments(new Bundle());
        page.getArguments().putInt("ARG_TITLE_RES_ID", R.string.map_places);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitNow();
        settle();
        return page;
    }

    // and a second of animation frames, in which sheets settle
    protected static void settle() {
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The permission is granted before the fix is simulated through the shadowed LocationManager.
     * Only the pending tasks are settled here, without the extra second of frames.
     */
    protected static void fix(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        TestSupport.settle();
    }

    // with dy a drag
    protected static void touch(View view, Point at, int dy) {
        // All three events share one timestamp. DOWN lands at the point, and MOVE and UP land dy
        // pixels below it, so a dy of 0 is a tap and a dy of -200 drags 200 pixels upward.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at.x, at.y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y + dy, 0));
        settle();
    }

    /**
     * The text is read from the Material snackbar view found in the activity, so callers use this
     * only after an action that shows one.
     */
    protected static String snackbar(MainActivity main) {
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
