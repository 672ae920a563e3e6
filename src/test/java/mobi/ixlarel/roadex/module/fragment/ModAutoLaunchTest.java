/*
 * Checks the auto-launch page end to end. The drawer opens the page, rows reads each row's label
 * with a star after the checked one, and choose taps a row. drive sets the detected activity and
 * scans the started intents for the auto-launch action. Choosing Favorites and then reporting
 * in-vehicle must produce an intent that opens MainActivity on ModFavorite; choosing None must
 * store 0, leave no fences registered, and start nothing when in-vehicle is reported again.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceQueryRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.roadex.MainActivity;
import mobi.ixlarel.roadex.MainActivityTest;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.ModMainActivity;
import mobi.ixlarel.roadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModAutoLaunchTest {

    /**
     * Runs once, before the test starts the app.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String rows(ListView list) {
        // Builds a fresh view for each position, so the marks reflect the adapter's current state
        // rather than recycled rows; every entry ends with ", ", which is why the expected strings
        // end with a trailing separator.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.lblText)).getText())
                    .append(row.findViewById(R.id.imgChecked).getVisibility() == View.VISIBLE ? "*, " : ", ");
        }
        return rows.toString();
    }

    private static void choose(ListView list, int position, MainActivity main) {
        // Clicks through the list with a freshly built row for that position, then settles the
        // activity so the choice takes effect.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        MainActivityTest.settle(main);
    }

    private static Intent drive(Application app, int activityType) {
        FenceClient.setDetectedActivity(app, activityType);
        TestSupport.settle();
        // Drains every intent the app has started, returning the first one with the auto-launch
        // action; the others are dropped, so a later call only sees intents started after this
        // one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            if (ModMainActivity.ACTION_AUTO_LAUNCH.equals(intent.getAction()))
                return intent;
        // Null means no auto-launch intent was started.
        return null;
    }

    @Test
    public void chosenPageOpensWhenTheDrivingFenceFires() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainActivityTest.start();
        MainActivityTest.click(main, R.id.drawer_auto_launch);
        ListView list = main.findViewById(R.id.list);
        // Row order is None, Camera Map, Favorites, Multimap, Cruise Mode, with None checked at
        // first.
        assertEquals("None*, Camera Map, Favorites, Multimap, Cruise Mode, ", rows(list));

        // Position 2 is Favorites, so the star moves to it.
        choose(list, 2, main);
        assertEquals("None, Camera Map, Favorites*, Multimap, Cruise Mode, ", rows(list));
        Intent launch = drive(app, DetectedActivityFence.IN_VEHICLE);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Builds a second MainActivity from the auto-launch intent to see which page it opens.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        MainActivityTest.settle(launched);
        assertTrue(launched.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ModFavorite);
        assertEquals(main.getString(R.string.menu_favorite), launched.getSupportActionBar().getTitle());

        // Reports standing still before the choice is changed, so the final in-vehicle report
        // comes after a STILL state.
        drive(app, DetectedActivityFence.STILL);
        choose(list, 0, main);
        // None is stored as 0; the default of -1 would show that nothing had been stored.
        assertEquals(0, ModApp.Prefs.getInt(ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, -1));
        // getResult is read straight off the query task, and an empty key set means no fence
        // remains registered.
        assertTrue(Awareness.getFenceClient(app).queryFences(FenceQueryRequest.all()).getResult()
                .getFenceStateMap().getFenceKeys().isEmpty());
        assertNull(drive(app, DetectedActivityFence.IN_VEHICLE));
    }
}
