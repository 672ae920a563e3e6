/*
 * Camera map tests that share a static activity, page and map through start, which the image-list
 * test also calls. cameraMap adds two cameras with a zero coordinate, expects all nine keys as
 * markers, checks the region grid's order and collapsed sheet, then checks that the map-view
 * button frames the I-84 cameras and that the grid-view button lists five images. cameraSheet taps
 * markers at their projected screen points and checks the sheet's name, the marker icons, the
 * image loading, the guide box and the favorite button through added, already there and full.
 * markers, tap and icon read private fields through reflection.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.activity.SplashActivity;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.object.ClusterMarkerManager;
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
// a screen wide enough for the cameras to show apart inside the framing's 200 px padding
@Config(qualifiers = "w1000dp-h1400dp")
public class ModCameraMapTest {
    /**
     * Static so that the image-list test can reach the activity after calling start; each call to
     * start replaces all three.
     */
    static MainActivity main;
    static ModCameraMap page;
    static GoogleMap map;

    /**
     * Runs once, before any test starts the app.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Starts the app from SplashActivity and waits until the camera map has loaded.
     */
    static void start() {
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        page = (ModCameraMap) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Cleared first so the wait below cannot pass on a map left over from an earlier start.
        map = null;
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // getMapAsync delivers the map later, so this waits for the callback to store it.
        TestSupport.waitFor(() -> map != null);
        TestSupport.settle();
    }

    static List<ClusterMarker> markers() throws Exception {
        Field field = BaseMap.class.getDeclaredField("_clusterManager");
        field.setAccessible(true);
        // Copies the algorithm's items into a new list so callers iterate a snapshot rather than
        // the manager's own collection.
        return new ArrayList<>(((ClusterMarkerManager) field.get(page)).getAlgorithm().getItems());
    }

    @Test
    public void cameraMap() throws Exception {
        List<Camera> i84 = TrafficSystem.get().getRegion("I-84").Cameras;
        // One camera has latitude 0 and the other longitude 0; both must still appear as markers,
        // as the key list below shows.
        i84.add(new Camera("901", "I-84 no latitude", "I-84", "", 0, -122.6));
        i84.add(new Camera("902", "I-84 no longitude", "I-84", "", 45.5, 0));
        start();

        List<String> keys = new ArrayList<>();
        for (ClusterMarker marker : markers())
            keys.add(((ModCameraMap.CameraMarker) marker).getCamera().getKey());
        // Sorts in natural order so the check does not depend on the order the algorithm keeps.
        keys.sort(null);
        assertEquals(Arrays.asList("101", "102", "103", "201", "202", "401", "501", "901", "902"), keys);

        GridView regions = main.findViewById(R.id.gridTypes);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < regions.getAdapter().getCount(); i++)
            names.add(regions.getAdapter().getItem(i));
        // Plain string order puts I-205 before I-5 before I-84, with US26 last.
        assertEquals(Arrays.asList("I-205", "I-5", "I-84", "US26"), names);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from((View) regions.getParent()).getState());

        // Row 2 is I-84 in that order.
        View row = regions.getChildAt(2);
        row.findViewById(R.id.btnMapView).performClick();
        TestSupport.settle();
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        // Only the first three I-84 cameras are checked, which leaves out the two added with zero
        // coordinates.
        for (Camera camera : i84.subList(0, 3))
            assertTrue(shown.contains(camera.getPosition()));
        assertFalse(shown.contains(TrafficSystem.get().getCamera("201").getPosition()));

        row.findViewById(R.id.btnGridView).performClick();
        TestSupport.settle();
        ModCameraImageList list = (ModCameraImageList) main.getSupportFragmentManager().findFragmentByTag("ModCameraImageList");
        // Five images: the three original I-84 cameras plus the two added ones.
        assertEquals(5, ((GridView) list.getView().findViewById(R.id.imageGrid)).getAdapter().getCount());
    }

    @Test
    public void cameraSheet() throws Exception {
        start();
        TextView name = page.getView().findViewById(R.id.lblDesc);
        ImageView image = page.getView().findViewById(R.id.imgCamImage);
        View msgbox = page.getView().findViewById(R.id.msgbox);
        View sheet = (View) name.getParent().getParent();
        ViewGroup root = (ViewGroup) page.getView();
        // The favorite button is the child placed right after the sheet in the page's root view.
        FloatingActionButton favorite = (FloatingActionButton) root.getChildAt(root.indexOfChild(sheet) + 1);

        ClusterMarker first = tap("101");
        assertEquals("I-84 EB at 33rd Ave", name.getText().toString());
        assertSame(TrafficSystem.get().getMarkerSelectedIcon(), icon(first));
        // The camera image loads in the background, so this waits for a drawable.
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null));
        assertEquals(View.VISIBLE, msgbox.getVisibility());
        assertEquals(main.getString(R.string.camera_sheet_favorite_guide), ((TextView) msgbox.findViewById(R.id.lblMessage)).getText().toString());

        // Adding 101 shows the added toast, fills the icon and stores the single favorite "101".
        favorite.performClick();
        assertEquals(main.getString(R.string.favorite_added_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.baseline_favorite_white_48, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("101"), ModApp.DB.getFavorites());
        favorite.performClick();
        assertEquals(main.getString(R.string.favorite_item_exists), ShadowToast.getTextOfLatestToast());

        // Clicking the guide box dismisses it, and it stays gone when the next camera is shown.
        msgbox.performClick();
        // Adds 19 keys to the stored "101" for 20 in all, so adding 102 reports the list as full.
        for (int i = 1; i < 20; i++)
            ModApp.DB.addFavorite("t" + i);
        // Keeps the first bitmap so the wait below can tell when the second image has replaced it.
        Object firstImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        ClusterMarker second = tap("102");
        // Selecting 102 puts the plain icon back on 101's marker and gives 102 the selected icon.
        assertSame(TrafficSystem.get().getMarkerIcon(), icon(first));
        assertSame(TrafficSystem.get().getMarkerSelectedIcon(), icon(second));
        // 102 is not a favorite, so the outline icon returns.
        assertEquals(R.drawable.baseline_favorite_border_white_48, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertTrue(TestSupport.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != firstImage));
        assertEquals(View.GONE, msgbox.getVisibility());
        favorite.performClick();
        assertEquals(main.getString(R.string.favorite_list_full), ShadowToast.getTextOfLatestToast());

        tap("401");
        // Camera 401 has no image: the no-image view shows and the drawable holds a null bitmap.
        assertTrue(TestSupport.waitFor(() -> page.getView().findViewById(R.id.imgNoAvailable).isShown()));
        assertEquals(null, ((BitmapDrawable) image.getDrawable()).getBitmap());
        tap("101");
        // Going back to 101 loads a bitmap again and hides the no-image view.
        assertTrue(TestSupport.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null));
        assertFalse(page.getView().findViewById(R.id.imgNoAvailable).isShown());
    }

    static ClusterMarker tap(String key) throws Exception {
        // Finds the marker with the key, projects its position to a screen pixel and sends a down
        // and an up event at that point to the map fragment's view, then settles; returns null
        // when no marker has the key.
        for (ClusterMarker marker : markers()) {
            if (((ModCameraMap.CameraMarker) marker).getCamera().getKey().equals(key)) {
                Point point = map.getProjection().toScreenLocation(marker.getMarker().getPosition());
                View view = page.getChildFragmentManager().findFragmentById(R.id.map).getView();
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
                TestSupport.settle();
                return marker;
            }
        }
        return null;
    }

    static Bitmap icon(ClusterMarker marker) throws Exception {
        // Reads the marker's private _icon descriptor and then that descriptor's private _bitmap,
        // looking the second field up on the descriptor's runtime class.
        Field field = Marker.class.getDeclaredField("_icon");
        field.setAccessible(true);
        Object descriptor = field.get(marker.getMarker());
        field = descriptor.getClass().getDeclaredField("_bitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(descriptor);
    }
}
