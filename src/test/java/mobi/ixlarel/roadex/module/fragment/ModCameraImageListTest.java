/*
 * One test of the camera image list. It adds a second I-205 camera before starting the app through
 * ModCameraMapTest.start, so the first region row, I-205, has two images. It then opens the list,
 * checks the one-time guide, the cached bitmaps and the grid, taps an image to open the sheet,
 * cycles the favorite button through added, already there and full, and uses back twice to
 * collapse the sheet and then close the list. Finally it dismisses the guide and checks that it
 * does not show again.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.roadex.MainActivity;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.R;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModCameraImageListTest {

    /**
     * Runs once, before the app is started.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void imageList() {
        // Clears snackbars left by earlier tests.
        TestSupport.clearSnackbars();
        List<Camera> cameras = TrafficSystem.get().getRegion("I-205").Cameras;
        // Arguments are key, name, region, image address, latitude and longitude; the camera is
        // added to the region's list before start so the map and the list both include it.
        cameras.add(new Camera("411", "I-205 SB at Sylvan", "I-205", "http://127.0.0.1:8907/files/cameras/us26_sylvan.png", 45.49, -122.56));
        ModCameraMapTest.start();
        MainActivity main = ModCameraMapTest.main;
        // Row 0 of the region grid is I-205, since the regions are listed in the order I-205, I-5,
        // I-84, US26.
        open(main);
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("ModCameraImageList");
        // The guide message must appear exactly once.
        assertTrue(TestSupport.waitFor(() -> views(main, R.string.image_list_guide).size() == 1));

        GridView grid = list.getView().findViewById(R.id.imageGrid);
        // Images are cached in the background, so this waits for both; the first camera ends up
        // with the no-image picture and the new one with a real image, compared pixel by pixel
        // with sameAs.
        assertTrue(TestSupport.waitFor(() -> cameras.get(0).getCacheImage() != null && cameras.get(1).getCacheImage() != null));
        Bitmap noImage = BitmapFactory.decodeResource(main.getResources(), R.drawable.no_image_available);
        assertTrue(cameras.get(0).getCacheImage().sameAs(noImage));
        assertFalse(cameras.get(1).getCacheImage().sameAs(noImage));
        // The grid must show the very bitmaps cached on the cameras, not copies.
        for (int i = 0; i < 2; i++)
            assertSame(cameras.get(i).getCacheImage(), ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap());

        // Tapping item 1 opens the sheet for the added camera, 411.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestSupport.settle();
        TextView name = list.getView().findViewById(R.id.lblDesc);
        // The sheet is the grandparent of the name label.
        View sheet = (View) name.getParent().getParent();
        ImageView favorite = sheet.findViewById(R.id.btnAction);
        assertEquals("I-205 SB at Sylvan", name.getText().toString());
        assertSame(cameras.get(1).getCacheImage(), ((BitmapDrawable) ((ImageView) sheet.findViewById(R.id.imgCamImage)).getDrawable()).getBitmap());
        // Before the first click the button shows the outline icon, meaning not yet a favorite.
        assertEquals(R.drawable.baseline_favorite_border_white_48, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        favorite.performClick();
        assertEquals(main.getString(R.string.favorite_added_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.baseline_favorite_white_48, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("411"), ModApp.DB.getFavorites());
        favorite.performClick();
        assertEquals(main.getString(R.string.favorite_item_exists), ShadowToast.getTextOfLatestToast());
        // i runs from 1 to 19, adding 19 keys to the stored "411" for 20 in all, so the next click
        // reports the list as full.
        for (int i = 1; i < 20; i++)
            ModApp.DB.addFavorite("t" + i);
        favorite.performClick();
        assertEquals(main.getString(R.string.favorite_list_full), ShadowToast.getTextOfLatestToast());

        // The first back press only collapses the sheet and the list stays added; the second one
        // removes the list.
        back(main);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
        assertTrue(list.isAdded());
        back(main);
        assertFalse(list.isAdded());
        // Tapping the first view that carries the got-it text dismisses the guide.
        views(main, R.string.msgbox_got_it).get(0).performClick();
        assertTrue(TestSupport.waitFor(() -> views(main, R.string.image_list_guide).isEmpty()));
        // Reopening the list after the dismissal must not show the guide again.
        open(main);
        assertTrue(views(main, R.string.image_list_guide).isEmpty());
    }

    static void open(MainActivity main) {
        ((GridView) main.findViewById(R.id.gridTypes)).getChildAt(0).findViewById(R.id.btnGridView).performClick();
        TestSupport.settle();
    }

    static List<View> views(MainActivity main, int text) {
        ArrayList<View> views = new ArrayList<>();
        // Collects the views under the window's decor whose text matches the string.
        main.getWindow().getDecorView().findViewsWithText(views, main.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    static void back(MainActivity main) {
        // Sends both the down and the up event, so the activity's back handling sees a complete
        // key press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.settle();
    }
}
