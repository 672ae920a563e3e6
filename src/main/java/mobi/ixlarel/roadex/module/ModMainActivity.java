/*
 * Drawer activity that switches between the camera map, favorites, cruise mode and multimap pages,
 * and starts the ads-free purchase. Launch intents pass through doIntentAction, which picks the
 * first page. An auto launch intent lets the window show over the lock screen and opens the page
 * saved in preferences, and anything else opens the camera map. Each page selection clears the
 * back stack before opening its fragment, and onBackPressed uses the drawer as the last step
 * before leaving.
 */
package mobi.ixlarel.roadex.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import mobi.ixlarel.library.aware.FCMService;
import mobi.ixlarel.library.core.activity.BaseDrawerActivity;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.object.Billing;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.roadex.module.fragment.ModAutoLaunch;
import mobi.ixlarel.roadex.module.fragment.ModCameraMap;
import mobi.ixlarel.roadex.module.fragment.ModCruiseMode;
import mobi.ixlarel.roadex.module.fragment.ModFavorite;
import mobi.ixlarel.roadex.module.fragment.ModMultimap;

public class ModMainActivity extends BaseDrawerActivity {

    /**
     * Intent action set by ModApp when driving starts while an auto launch page is saved.
     */
    public static final String ACTION_AUTO_LAUNCH = "ACTION_AUTO_LAUNCH";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both onCreate and onNewIntent go through doIntentAction, so an auto launch while the
        // activity is already running still switches the page. A recreated activity keeps the
        // pages the system restored.
        if (savedInstanceState == null)
            doIntentAction(getIntent());

        FCMService.subscribeWakeupTopic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        doIntentAction(intent);
    }

    /**
     * ACTION_AUTO_LAUNCH   started by Auto Launch
     */
    protected void doIntentAction(Intent intent) {
        // A missing intent or action falls through to the camera map, the same as any unrecognised
        // action.
        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(ACTION_AUTO_LAUNCH)) {

                // Passing the same value as flags and mask turns these three on without touching
                // other window flags; together they let the page appear and wake the screen while
                // the device is locked.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


                // The screen then stays on while this window is visible.
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );


                // The saved value is a drawer item id; if none is stored, the camera map is used.
                doMenuClick(ModApp.Prefs.getInt(ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, R.id.drawer_camera_map));
            } else {
                doMenuClick(R.id.drawer_camera_map);
            }

        } else {
            doMenuClick(R.id.drawer_camera_map);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Unknown ids end in false, so a subclass can call this and then handle its own items; the
        // base call's return value is not used.
        super.onNavigationItemSelected(item);

        if (item.getItemId() == R.id.drawer_camera_map) {
            // Clearing the back stack first leaves each drawer page as the only entry, which
            // onBackPressed relies on to reach the drawer.
            clearBackStack();

            ModCameraMap cameraMap = new ModCameraMap();
            Bundle args = new Bundle();
            args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.menu_camera_map);
            cameraMap.setArguments(args);

            openFragment(cameraMap);

            return true;
        } else if (item.getItemId() == R.id.drawer_favorite_camera) {
            clearBackStack();

            ModFavorite favorite = new ModFavorite();
            Bundle args = new Bundle();
            args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.menu_favorite);
            favorite.setArguments(args);

            openFragment(favorite);

            return true;
        } else if (item.getItemId() == R.id.drawer_cruise_mode) {
            clearBackStack();

            ModCruiseMode cruiseMode = new ModCruiseMode();
            Bundle args = new Bundle();
            args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.menu_cruise_mode);
            cruiseMode.setArguments(args);

            openFragment(cruiseMode);

            return true;
        } else if (item.getItemId() == R.id.drawer_multimap) {

            clearBackStack();

            ModMultimap multimap = new ModMultimap();
            Bundle args = new Bundle();
            args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.multimap);
            multimap.setArguments(args);

            openFragment(multimap);

            return true;
        } else if (item.getItemId() == R.id.drawer_ads_free) {

            // Purchases are not attempted on an emulator; a snackbar explains why instead.
            if (Utils.isEmulator()) {
                Snackbar.make(findViewById(android.R.id.content), "Billing cannot run in emulator", Snackbar.LENGTH_LONG).show();
            } else {
                // The listener reacts only to success; a failed purchase shows nothing.
                Billing.purchase(this, getString(R.string.inapp_ads_free_id),
                        new Billing.PurchaseStatusListener() {

                            @Override
                            public void onStatusUpdated(boolean success) {
                                if (success)
                                    Toast.makeText(ModMainActivity.this.getApplicationContext(), "Thank you!", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }

        // Also reached after the ads-free item, so that item is reported as not selected.
        return false;
    }

    /******************** Overrided Event *****************/

    @Override
    public void onBackPressed() {
        // With more than one entry, back pops a page, closing the drawer first if it is open. At
        // the root, the first back opens the drawer, and a second back with the drawer open
        // finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // multiple page
            if (isDrawerOpen())
                closeDrawer();

            super.onBackPressed();

        } else {
            if (isDrawerOpen())
                finish();
            else
                openDrawer();
        }
    }
}
