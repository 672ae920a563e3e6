/*
 * Base activity that sets up the shared app-bar layout, the toolbar, an optional immersive
 * full-screen mode, a bottom banner ad gated on an ads-free purchase, and fragment navigation
 * inside the content container. Subclasses choose the layout through _mainLayout and enable
 * immersive mode through _immersiveMode, and both must be set before calling super.onCreate
 * because onCreate reads them there. The layout must provide toolbar, bannerAdBottom and content
 * views. Fragments are opened with their simple class name as both tag and back-stack name, which
 * is what lets getActiveFragment map the top back-stack entry back to a fragment.
 */
package mobi.ixlarel.library.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.ads.AdBanner;
import mobi.ixlarel.library.core.object.Billing;

public abstract class BaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {
    protected Toolbar _toolbar;
    /**
     * Default root layout; subclasses overwrite it before super.onCreate, as the drawer subclass
     * does.
     */
    protected int _mainLayout = R.layout.app_bar_main;
    protected AdBanner _adBanner;
    protected ViewGroup _bannerAdContainer;
    protected boolean _immersiveMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(_mainLayout);

        // These window flags make the layout full screen at creation; the system bars are hidden
        // separately in onWindowFocusChanged.
        if (_immersiveMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        _toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        // Registers this activity so subclasses that override onBackStackChanged hear every push
        // and pop.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        _bannerAdContainer = findViewById(R.id.bannerAdBottom);
    }

    protected void setContentLayout(int layout) {
        // Clears the content container before inflating, so the new layout replaces the old one
        // instead of stacking on it.
        ViewGroup viewGroup = findViewById(R.id.content);
        viewGroup.removeAllViews();
        View.inflate(this, layout, viewGroup);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can show the bars while focus is elsewhere, so the hide flags are reapplied
        // each time focus is regained.
        if (_immersiveMode) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                // The user can swipe from the edge of the screen to reveal
                                // the status and navigation bars, but they are immediately hidden again
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The purchase check runs on every start, so a purchase made while stopped hides the
        // banner on return; otherwise a fresh AdBanner is built on each start and destroyed in
        // onStop.
        if (Billing.isPurchased(BaseActivity.this, getString(R.string.inapp_ads_free_id))) {

            _bannerAdContainer.setVisibility(View.GONE);
        } else {
            _adBanner = new AdBanner(BaseActivity.this, _bannerAdContainer);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != _adBanner) {
            _adBanner.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void openFragment(Fragment fragment) {
        openFragment(fragment, true);
    }

    protected void openFragment(Fragment fragment, boolean addToBackStack) {
        openFragment(fragment, addToBackStack, false);
    }

    /**
     * With layers true the fragment is added on top of what content already holds; with false it
     * replaces it.
     */
    protected void openFragment(Fragment fragment, boolean addToBackStack, boolean layers) {
        String name = fragment.getClass().getSimpleName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (layers) {
            ft.add(R.id.content, fragment, name);
        } else {
            ft.replace(R.id.content, fragment, name);
        }

        if (addToBackStack) {
            ft.addToBackStack(name);
        }

        ft.commit();
    }

    protected Fragment getActiveFragment() {
        // Reads the name of the top back-stack entry and looks up the fragment tagged with it;
        // returns null when the stack is empty, even if a fragment opened without a back-stack
        // entry is showing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(index);
            String tag = backEntry.getName();
            return getSupportFragmentManager().findFragmentByTag(tag);
        }
        return null;
    }

    @Override
    public void onBackStackChanged() {
    }

    public void clearBackStack() {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++ ) {
            // A null name with POP_BACK_STACK_INCLUSIVE requests popping every entry.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
