/*
 * Robolectric test of the favorite cameras page, driven through the app's real screens: the splash
 * activity's next intent starts MainActivity, and the page is opened from the navigation drawer.
 * An empty list shows the empty text. Two added favorites fill the grid and load their images.
 * Main-looper time is then advanced to count timed refreshes while AsyncTask fetches are held
 * back. Deleting the first camera from its detail view runs the held fetches and leaves one
 * favorite. A pause and resume keeps refreshing, and the toolbar's add item opens the camera map.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.activity.SplashActivity;
import mobi.ixlarel.roadex.MainActivity;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModFavoriteTest {
    /**
     * Set by the test before openFavorites runs, since openFavorites finds its views and fragments
     * through it.
     */
    private MainActivity _main;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Fires the drawer's favorites item, waits for the transaction to settle, then casts whatever
     * fragment fills the content container; any other fragment type makes the cast throw.
     */
    private ModFavorite openFavorites() {
        ((NavigationView) _main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_favorite_camera, 0);
        TestSupport.settle();
        return (ModFavorite) _main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void favorites() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash activity only starts MainActivity, so the intent it started is reused to
        // build MainActivity as a real launch would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        _main = controller.get();
        openFavorites();
        TextView empty = _main.findViewById(R.id.empty_grid_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(_main.getString(R.string.favorite_empty_text, 1, 20), empty.getText().toString());

        ModApp.DB.addFavorite("101");
        ModApp.DB.addFavorite("401");
        // The page is reopened after the database changes, and this new instance is the one that
        // lists both favorites.
        ModFavorite page = openFavorites();
        GridView grid = _main.findViewById(R.id.imageGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // Both images must be cached before they are captured and compared against refreshed ones.
        assertTrue(TestSupport.waitFor(() -> page._cameras.get(0).getCacheImage() != null && page._cameras.get(1).getCacheImage() != null));

        // the server may have been another test JVM's that has ended meanwhile
        TestSupport.startServer();
        Camera first = page._cameras.get(0);
        Bitmap before = first.getCacheImage();
        // the refreshed images are fetched only once the first camera is deleted
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        // Two minutes of main-looper time must produce two refresh sounds; one more is expected
        // after a further minute below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(2, shadowOf(page._sound).getResourcePlaybacks(R.raw.sound_refresh).size());

        // Tapping the first cell opens its detail view; the action button then removes that
        // camera, leaving only 401 in the database and the grid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestSupport.settle();
        assertEquals("I-84 EB at 33rd Ave", ((TextView) _main.findViewById(R.id.lblDesc)).getText().toString());
        _main.findViewById(R.id.btnAction).performClick();
        TestSupport.settle();
        assertEquals(Arrays.asList("401"), ModApp.DB.getFavorites());
        assertEquals(1, grid.getAdapter().getCount());
        Camera left = (Camera) grid.getAdapter().getItem(0);
        assertEquals("401", left.getKey());
        // Releases the fetches held since the executor was swapped, so the removed camera object
        // still gets a new Bitmap.
        fetches.runAll();
        TestSupport.settle();
        // Reference comparison, so any new Bitmap object passes, whatever its pixels.
        assertTrue(first.getCacheImage() != null && first.getCacheImage() != before);
        assertNotSame(first.getCacheImage(), left.getCacheImage());

        // a pause without a stop leaves the refresh running
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(3, shadowOf(page._sound).getResourcePlaybacks(R.raw.sound_refresh).size());

        ((Toolbar) _main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_favortie, 0);
        TestSupport.settle();
        assertTrue(_main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ModCameraMap);
    }
}
