/*
 * Checks the ads-free purchase made through Billing. A purchase flow started from the drawer that
 * ends unpaid leaves the bottom banner in place, while a recorded purchase hides the banner until
 * it is consumed. The second test consumes its purchase in finally, so a failure there does not
 * leave an ads-free state behind.
 */
package mobi.ixlarel.library.core.object;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /**
     * Waits for the banner's first ad, then settles the rest of its loading, so later checks do
     * not race the ad load.
     */
    private static ViewGroup startBanner(MainActivity main) {
        ViewGroup banner = main.findViewById(R.id.bannerAdBottom);
        TestSupport.waitFor(() -> banner.getChildCount() > 0);
        TestSupport.settle();
        return banner;
    }

    @Test
    public void adsFreeFromDrawerEndsUnpaidAndBannerStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = startBanner(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.drawer_ads_free, 0);
        // Work still queued on the main looper right after the menu action shows the purchase flow
        // started rather than ending at once.
        assertFalse("purchase flow under way", shadowOf(Looper.getMainLooper()).isIdle());
        TestSupport.settle();

        // No thank-you toast and no recorded purchase: the flow ended without payment.
        assertFalse(ShadowToast.showedToast("Thank you!"));
        assertFalse(Billing.isPurchased(main, main.getString(R.string.inapp_ads_free_id)));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildCount() > 0);
    }

    @Test
    public void purchaseHidesBannerUntilConsumed() {
        Application app = RuntimeEnvironment.getApplication();
        String adsFree = app.getString(R.string.inapp_ads_free_id);
        boolean[] consumed = new boolean[1];
        // Records a purchase of the ads-free item for the billing client to report.
        BillingClient.recordTestPurchase(adsFree);
        try {
            // Purchases are loaded before the activity is built, because the banner's visibility
            // is checked right after setup.
            Billing.loadPurchasedItems(app);
            TestSupport.settle();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, main.findViewById(R.id.bannerAdBottom).getVisibility());
        } finally {
            Billing.consumeAdsFree(app, adsFree, done -> consumed[0] = done);
            TestSupport.settle();
        }
        // Loading again after consumption must show the item no longer purchased.
        Billing.loadPurchasedItems(app);
        TestSupport.settle();

        assertTrue(consumed[0]);
        assertFalse(Billing.isPurchased(app, adsFree));
    }
}
