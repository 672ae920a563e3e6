/*
 * Walks from SplashActivity to MainActivity and waits for the region grid, then prints the page
 * title, the visible drawer titles, the number of items in the camera map's cluster algorithm and
 * the region names. Native graphics mode makes decor.draw paint real pixels, and the qualifier
 * fixes the window at 411 by 731 dp, which sets the size of the saved picture.
 */
package mobi.ixlarel.roadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.activity.SplashActivity;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarkerManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, lets Robolectric create the App of the
 * manifest and launch SplashActivity, follows it to MainActivity, prints what the screen holds and
 * writes a picture of the window to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started here inside the method, not in a @BeforeClass step.
        TestSupport.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // Waits until the page has inflated its region grid, since the fields read below hang off
        // that grid and the map page.
        TestSupport.waitFor(() -> main.findViewById(R.id.gridTypes) != null);
        TestSupport.settle();

        System.out.println("Screen: " + main.getClass().getName());
        System.out.println("Page title: " + ((TextView) main.findViewById(R.id.lblTitle)).getText());
        StringBuilder items = new StringBuilder();
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            // Hidden items are left out, and the separator is added only once something has
            // already been written.
            if (item.isVisible())
                items.append(items.length() > 0 ? ", " : "").append(item.getTitle());
        }
        System.out.println("Drawer items: " + items);
        // The cast requires that the content fragment is a map page; any other page makes it throw
        // ClassCastException.
        BaseMap page = (BaseMap) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.content);
        // _clusterManager is private to BaseMap, so it is read through reflection.
        Field field = BaseMap.class.getDeclaredField("_clusterManager");
        field.setAccessible(true);
        ClusterMarkerManager markers = (ClusterMarkerManager) field.get(page);
        System.out.println("Camera markers on the map: " + markers.getAlgorithm().getItems().size());
        GridView regions = main.findViewById(R.id.gridTypes);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < regions.getAdapter().getCount(); i++)
            names.append(i > 0 ? ", " : "").append(regions.getAdapter().getItem(i));
        System.out.println("Regions: " + names);

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height, so it covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }
}
