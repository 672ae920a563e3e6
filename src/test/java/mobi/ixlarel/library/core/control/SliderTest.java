/*
 * Checks Slider's timed show and animated hide on a plain view in an activity. It advances the
 * paused main looper's clock instead of waiting in real time.
 */
package mobi.ixlarel.library.core.control;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mobi.ixlarel.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, so animations and delayed
     * hides happen at once.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsAndHidesAfterTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        Slider slider = new Slider(activity, view, Slider.SLIDE_DIRECTION.UP, 300);
        slider.show();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(view.getAnimation());
        // Each show(1000) restarts the timeout. The second call, at 600 ms, moves the hide to 1600
        // ms, so the view still shows at 1200 ms and is gone by 2200 ms.
        slider.show(1000);
        wait(600);
        slider.show(1000);
        wait(600);
        assertFalse(slider.isHide());
        wait(1000);
        assertEquals(View.GONE, view.getVisibility());

        slider.show();
        // hide animates out over the 300 ms duration, so the view is still visible right after the
        // call.
        slider.hide();
        assertEquals(View.VISIBLE, view.getVisibility());
        wait(1000);
        assertEquals(View.GONE, view.getVisibility());
    }
}
