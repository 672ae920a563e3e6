/*
 * Drawer, toolbar and back-key tests for MainActivity, plus the start, click and settle helpers
 * that ModAutoLaunchTest also calls. start follows SplashActivity's started intent into
 * MainActivity. click fires a drawer menu item, and settle then advances the looper and the
 * drawer's scroll so that transactions and slides finish. The tests check the page and back stack
 * each drawer item opens, the up arrow, external links and the about dialog, back at the root, the
 * messaging topic subscription, the multimap panes' maps across recreation, and the settings row
 * that leads to the voice-language page.
 */
package mobi.ixlarel.roadex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.aware.FCMService;
import mobi.ixlarel.library.core.activity.SplashActivity;
import mobi.ixlarel.library.map.multimap.SingleMapFragment;
import mobi.ixlarel.library.speech.fragment.SpeechLocaleSetting;
import mobi.ixlarel.roadex.module.fragment.ModFavorite;
import mobi.ixlarel.roadex.module.fragment.ModMultimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once, before any test starts the app.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The splash shadow records its next intent without launching it; MainActivity is built from
     * that intent and settled so the first page is in place when this returns.
     */
    public static MainActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        settle(main);
        return main;
    }

    /**
     * performIdentifierAction runs the same handler as tapping the drawer item, and settle lets
     * the resulting transaction and drawer close finish.
     */
    public static void click(MainActivity main, int drawerId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerId, 0);
        settle(main);
    }

    /**
     * Robolectric draws no frames, so the frames' computeScroll that moves the drawer runs here.
     */
    public static void settle(MainActivity main) {
        TestSupport.settle();
        // Twenty steps of 50 ms advance the main-looper clock by one second in all, with a
        // computeScroll after each step to move the drawer along.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    private static boolean isUp(MainActivity main) {
        // The up arrow is shown exactly when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static Fragment page(MainActivity main) {
        // The fragment currently shown in the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void drawerItemsOpenTheirPagesAndTheUpArrowPopsDeeperOnes() {
        MainActivity main = start();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        click(main, R.id.drawer_favorite_camera);
        shadowOf(main).clickMenuItem(R.id.menu_add_favortie);
        settle(main);
        // Favorites followed by its add page leaves two back-stack entries, and the deeper one
        // shows the up arrow.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(isUp(main));
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar, which includes the navigation button that
        // shows the up arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        settle(main);
        assertTrue(page(main) instanceof ModFavorite);
        assertFalse(isUp(main));

        // Opens the add page again so the drawer loop below starts from a page two entries deep.
        shadowOf(main).clickMenuItem(R.id.menu_add_favortie);
        settle(main);
        // Goes through the first six drawer items; after each one the title matches the item and
        // the back stack holds a single entry, so a drawer choice never stacks on top of the
        // previous page.
        for (int i = 0; i < 6; i++) {
            click(main, menu.getItem(i).getItemId());
            assertEquals(menu.getItem(i).getTitle(), main.getSupportActionBar().getTitle());
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void linkItemsOpenTheirTargetsAndTheDrawerAgain() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        click(main, R.id.drawer_rating);
        // The rating item starts an activity whose data is the store details address for this
        // package, and the drawer stays open afterwards.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawers();
        click(main, R.id.drawer_fb_like);
        assertEquals(main.getString(R.string.core_facebook_page_url), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawers();
        click(main, R.id.drawer_about);
        // The about item shows a dialog whose message is the version text.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 12.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backAtTheRootOpensTheDrawerThenFinishes() {
        MainActivity main = start();
        // At the root, the first back press opens the drawer instead of finishing.
        main.onBackPressed();
        settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // With the drawer open, the second back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startSubscribesToTheWakeupTopic() {
        MainActivity main = start();
        // Reads the topics set from the messaging preferences file and expects it to hold the
        // wake-up topic.
        assertTrue(main.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", null).contains(FCMService.TOPIC_WAKEUP));
    }

    @Test
    public void multimapPanesOpenWithTheirMapsReadyAtTheLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and location are set before the activity is built so the multimap panes can
        // centre on 45.52, -122.68.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.52);
        here.setLongitude(-122.68);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        settle(main);
        Map<String, GoogleMap> ready = new TreeMap<>();
        // Registered recursively (true) so that SingleMapFragments created inside the page's child
        // managers are seen; each one records its ready map by key into the TreeMap.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment pane, Bundle savedInstanceState) {
                if (pane instanceof SingleMapFragment)
                    ((SingleMapFragment) pane).setOnMapReadyListener(ready::put);
            }
        }, true);
        click(main, R.id.drawer_multimap);

        // TreeMap keeps the keys sorted, so the two pane names compare as one string.
        assertEquals("[map_left, map_right]", ready.keySet().toString());
        for (GoogleMap map : ready.values()) {
            assertTrue(map.isTrafficEnabled());
            assertEquals(new LatLng(45.52, -122.68), map.getCameraPosition().target);
            // Every pane's map starts with traffic on, centred at the location and at zoom 13.
            assertEquals(13, map.getCameraPosition().zoom, 0);
        }

        // a recreated activity keeps the page, and each pane its one map
        controller.recreate();
        main = controller.get();
        settle(main);
        assertTrue(page(main) instanceof ModMultimap);
        for (Fragment pane : page(main).getChildFragmentManager().getFragments())
            assertEquals(1, pane.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void settingsPreferenceOpensTheVoiceLanguagePage() {
        MainActivity main = start();
        click(main, R.id.drawer_settings);
        // The first row of the settings list is the voice-language preference.
        View row = ((PreferenceFragmentCompat) page(main)).getListView().getChildAt(0);
        assertEquals(main.getString(R.string.alert_voice_language), ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        row.performClick();
        settle(main);
        // Clicking that row replaces the page with SpeechLocaleSetting and sets the action bar
        // title to the row's text.
        assertTrue(page(main) instanceof SpeechLocaleSetting);
        assertEquals(main.getString(R.string.alert_voice_language), main.getSupportActionBar().getTitle());
    }
}
