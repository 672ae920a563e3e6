/*
 * Checks DialogAdsActivity.show: the rate limit it keeps through the time saved under
 * PREF_KEY_DIALOG_AD_DATE, and that the dialog it opens loads a native ad box into its container.
 */
package mobi.ixlarel.library.core.activity;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogAdsActivityTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000;

    private final Application _app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /**
     * Backdates the last-shown time by the given hours, calls show, and returns the activity start
     * it asked for, or null when show held back.
     */
    private Intent shownAfter(long hoursAgo, int showRateHours) {
        BaseApp.Prefs.edit().putLong("PREF_KEY_DIALOG_AD_DATE", System.currentTimeMillis() - hoursAgo * HOUR).apply();
        DialogAdsActivity.show(_app, showRateHours);
        return shadowOf(_app).getNextStartedActivity();
    }

    @Test
    public void showOpensDialogThatLoadsAdBox() {
        DialogAdsActivity.show(_app, 24);
        Intent intent = shadowOf(_app).getNextStartedActivity();

        assertEquals(DialogAdsActivity.class.getName(), intent.getComponent().getClassName());
        DialogAdsActivity dialog = Robolectric.buildActivity(DialogAdsActivity.class, intent).setup().get();
        ViewGroup container = dialog.findViewById(R.id.nativeAdContainer);
        // The ad arrives from background work, so the test waits until the container gets a child.
        assertTrue(TestSupport.waitFor(() -> container.getChildCount() > 0));
        assertEquals("Ad ca-app-pub-0000000000000000/1000000021",
                ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void showWaitsMoreThanTheGivenHours() {
        // Exactly 24 hours is not enough for a 24-hour rate, but 25 is. With a rate of -1, a
        // dialog shown just now is shown again.
        assertNull(shownAfter(24, 24));
        assertNotNull(shownAfter(25, 24));
        assertNotNull(shownAfter(0, -1));
    }
}
