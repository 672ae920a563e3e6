/*
 * Checks the navigation drawer's debug group. The group stays hidden unless BaseApp.IsDebug is
 * set; once shown, its log page displays what Utils.log wrote and empties on clear. Its system
 * page starts and stops AppService and labels its button by whether the service runs, a state the
 * test sets through the shadow ActivityManager's list of running services.
 */
package mobi.ixlarel.library.core.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.roadex.AppService;
import mobi.ixlarel.roadex.MainActivity;
import mobi.ixlarel.roadex.MainActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The log item's visibility stands for the whole debug group.
     */
    private static boolean debugShown(BaseDrawerActivity activity) {
        return activity._navigationView.getMenu().findItem(R.id.drawer_log).isVisible();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void debugGroupShowsLogAndRunsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // This activity is started before IsDebug is set, so its debug group is expected to be
        // hidden.
        assertFalse(debugShown(MainActivityTest.start()));
        BaseApp.IsDebug = true;
        MainActivity main = MainActivityTest.start();
        assertTrue(debugShown(main));

        Utils.log(this, "fence added");
        MainActivityTest.click(main, R.id.drawer_log);
        // The log line ends with the caller's simple class name, here this test, then the text and
        // a newline.
        assertTrue(text(main, R.id.lblLog).endsWith("BaseDrawerActivityTest: fence added\n"));
        main.findViewById(R.id.btnClear).performClick();
        MainActivityTest.settle(main);
        assertFalse(text(main, R.id.lblLog).contains("fence added"));

        MainActivityTest.click(main, R.id.drawer_debug_system);
        assertEquals("System Settings", main.getSupportActionBar().getTitle());
        assertEquals(main.getString(R.string.core_debug_service_stopped), text(main, R.id.lblServiceStatus));
        main.findViewById(R.id.btnService).performClick();
        // The button only asks for the service to start, so the test builds AppService from that
        // intent and runs onStartCommand to read the foreground notification it posts.
        Intent started = shadowOf(app).getNextStartedService();
        Notification notification = shadowOf(Robolectric.buildService(AppService.class, started).create().startCommand(0, 1).get())
                .getLastForegroundNotification();
        assertEquals(main.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must lead back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Robolectric lists no running services by default, so the started service is listed by
        // hand before the page is opened again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Opening the page again rereads the service state, so the button now offers to stop the
        // service.
        MainActivityTest.click(main, R.id.drawer_debug_system);
        assertEquals(main.getString(R.string.core_debug_service_stop), text(main, R.id.btnService));
        main.findViewById(R.id.btnService).performClick();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
