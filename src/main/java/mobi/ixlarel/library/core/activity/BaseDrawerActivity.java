/*
 * Extends the base activity with a navigation drawer whose toggle doubles as a back button, and
 * routes drawer menu items to external pages, debug fragments and an ads-free consume action.
 * onCreate swaps in the drawer layout before the base setup runs, then wires the toggle to the
 * toolbar the base class found. onBackStackChanged switches the toolbar icon between the drawer
 * indicator and an up arrow by back-stack depth, and the toggle's navigation click pops one
 * fragment while the up arrow is showing. Drawer open and close events also adjust the system UI
 * when immersive mode is on.
 */
package mobi.ixlarel.library.core.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.fragment.DebugSystem;
import mobi.ixlarel.library.core.fragment.Log;
import mobi.ixlarel.library.core.object.Billing;
import mobi.ixlarel.library.core.utils.Utils;

public class BaseDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout _drawer;
    NavigationView _navigationView;
    ActionBarDrawerToggle _toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which inflates _mainLayout.
        _mainLayout = R.layout.drawer_main;
        super.onCreate(savedInstanceState);

        _drawer = findViewById(R.id.drawer_layout);
        // Built after super.onCreate because it needs the _toolbar the base class looks up.
        _toggle = new ActionBarDrawerToggle(
                this, _drawer, _toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (_immersiveMode) {
                    // Reuses the base focus handler to hide the bars again once the drawer has
                    // closed.
                    onWindowFocusChanged(true);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (_immersiveMode) {
                    // While the drawer is open the hide flags are dropped so the bars can show,
                    // but the layout flags stay so the content does not shift.
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        };
        _drawer.addDrawerListener(_toggle);

        // This listener fires only when the drawer indicator is disabled, that is while the up
        // arrow shows, so it pops one level.
        _toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().popBackStack();
            }
        });
        _toggle.syncState();

        _navigationView = findViewById(R.id.nav_view);
        _navigationView.setNavigationItemSelectedListener(this);
        // The test group is visible only when BaseApp.IsDebug is true.
        _navigationView.getMenu().setGroupVisible(R.id.group_test, BaseApp.IsDebug);
    }

    public void openDrawer() {
        _drawer.openDrawer(GravityCompat.START);
    }

    protected void closeDrawer() {
        _drawer.closeDrawers();
    }

    protected boolean isDrawerOpen() {
        return _drawer.isDrawerOpen(GravityCompat.START);
    }

    protected void setMenuVisible(@IdRes int menuId, boolean visible) {
        MenuItem menuItem = _navigationView.getMenu().findItem(menuId);
        menuItem.setVisible(visible);
    }

    protected void doMenuClick(@IdRes int menuId) {
        _navigationView.getMenu().performIdentifierAction(menuId, 0);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        _drawer.closeDrawers();

        // External-page items reopen the drawer right after closing it, so it is still open when
        // the user comes back; they return false, so the item is not marked selected.
        if (item.getItemId() == R.id.drawer_rating) {
            Utils.openPlayStorePage(this);

            openDrawer();

        } else if (item.getItemId() == R.id.drawer_fb_like) {
            Utils.openFacebookPage(this);

            openDrawer();

        } else if (item.getItemId() == R.id.drawer_about) {
            Utils.openAbout(this);

            openDrawer();

        } else if (item.getItemId() == R.id.drawer_log) {
            // Log and debug screens start from an empty back stack, so after opening one the count
            // is 1 and the drawer indicator shows.
            clearBackStack();

            Log logFragment = new Log();
            Bundle bundle = new Bundle();
            bundle.putString(BaseFragment.ARG_TITLE_TEXT, "Log");
            logFragment.setArguments(bundle);
            openFragment(logFragment);

            return true;
        } else if (item.getItemId() == R.id.drawer_debug_system) {
            clearBackStack();

            DebugSystem settingsFragment = new DebugSystem();
            Bundle bundle = new Bundle();
            bundle.putString(BaseFragment.ARG_TITLE_TEXT, "System Settings");
            settingsFragment.setArguments(bundle);
            openFragment(settingsFragment);

            return true;
        } else if (item.getItemId() == R.id.drawer_consume_ads_free) {

            // The toast confirms that the consume callback ran, whatever isMember holds.
            Billing.consumeAdsFree(BaseDrawerActivity.this, getString(R.string.inapp_ads_free_id),
                    new Billing.PurchaseStatusListener() {
                        @Override
                        public void onStatusUpdated(boolean isMember) {
                            Toast.makeText(getApplicationContext(), "Consume Done!", Toast.LENGTH_LONG).show();
                        }
                    });
        } else if (item.getItemId() == R.id.drawer_purchaser) {
        }

        return false;
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // Depth 1 shows the drawer icon and depth 2 or more shows the up arrow; at 0 the icon is
        // left as it was. For example, pushing a second fragment on top of the Log screen takes
        // the count to 2 and turns on the up arrow.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                _toggle.setDrawerIndicatorEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                _toggle.syncState();
            } else {
                _toggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
