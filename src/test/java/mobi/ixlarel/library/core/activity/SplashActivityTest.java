/*
 * Checks how SplashActivity chooses between WelcomeActivity and MainActivity. The choice depends
 * on BaseApp.WelcomePageEnabled, on how many hours ago the package was first installed, and on
 * whether the welcome page has been left.
 */
package mobi.ixlarel.library.core.activity;

import android.app.Activity;
import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String MAIN = MainActivity.class.getName();

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Turns the welcome page on, sets the first install time to the given hours ago, starts the
     * splash screen and returns the class name of the activity it opens.
     */
    private static String launch(long hours) {
        BaseApp.WelcomePageEnabled = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - hours * 3600000;
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeWhileNewUntilLeft() {
        assertEquals(WelcomeActivity.class.getName(), launch(1));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnStart).performClick();
        assertEquals(MAIN, shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // After the start button is pressed, even a recent install skips the welcome page.
        assertEquals(MAIN, launch(1));
    }

    @Test
    public void installedOverADayAgoRetiresIt() {
        // Installed 25 hours ago, the app opens MainActivity. The next launch shows the welcome
        // page stays retired even though the install time is recent again.
        assertEquals(MAIN, launch(25));
        assertEquals(MAIN, launch(1));
    }
}
