/*
 * Checks the Aware singleton's driving detection: listeners added through addDrivingListener, the
 * number of active fences, and that stopping and clearing remove fences. Each count is read back
 * from the debug log kept in shared preferences, so every check first lets the main looper settle.
 */
package mobi.ixlarel.library.aware;

import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.DetectedActivityFence;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AwareTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Reports the given activity to the fence client, then runs the main looper so the fence
     * callbacks reach the listeners.
     */
    private static void detect(int activityType) {
        FenceClient.setDetectedActivity(RuntimeEnvironment.getApplication(), activityType);
        TestSupport.settle();
    }

    /**
     * Settling before and after ensures earlier fence changes are registered and the log line is
     * written. The count is the text after the last "Total active fences: " entry, whose 21
     * characters are skipped.
     */
    private static String activeFences() {
        TestSupport.settle();
        Aware.get().logTotalActiveFences();
        TestSupport.settle();
        String log = BaseApp.Prefs.getString(Utils.PREF_KEY_UTILS_LOG, "");
        return log.substring(log.lastIndexOf("Total active fences: ") + 21).trim();
    }

    @Test
    public void drivingFenceListenersAndClear() {
        List<String> calls = new ArrayList<>();
        Aware.OnDrivingListener first = driving -> calls.add("first " + driving);
        Aware.get().addDrivingListener(first);
        Aware.get().addDrivingListener(driving -> calls.add("second " + driving));
        // Adding the same listener again must not add a duplicate: the expected list below holds
        // one "first" call per event.
        Aware.get().addDrivingListener(first);

        Aware.get().startDrivingDetection();
        assertEquals("1", activeFences());
        detect(DetectedActivityFence.IN_VEHICLE);
        detect(DetectedActivityFence.STILL);
        assertEquals(List.of("first true", "second true", "first false", "second false"), calls);

        Aware.get().stopDrivingDetection();
        assertEquals("0", activeFences());

        // A fence under its own key plus the driving fence makes two, and clearFences removes
        // both.
        Aware.get().addFence("KEY_STILL", DetectedActivityFence.during(DetectedActivityFence.STILL));
        Aware.get().startDrivingDetection();
        assertEquals("2", activeFences());
        Aware.get().clearFences();
        assertEquals("0", activeFences());
    }
}
