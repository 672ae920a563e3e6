/*
 * Checks how ad slots choose and load units: the bottom banner in MainActivity, AdBanner and AdBox
 * in bare containers, and the switch between AdMob and Facebook when a load fails. The expected
 * texts are those of the ads served by the local server that TestSupport starts. Ads arrive from
 * background work, so every check waits on the main looper.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private static final String FB_NATIVE_BANNER = "Advertiser 100000000000000_200000000000003";
    private static final String FB_NATIVE_BOX = "Advertiser 100000000000000_200000000000004";

    private final Context _context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /**
     * The native ad's title, or the text of a banner or rectangle view; empty while nothing shows.
     */
    private static String shown(ViewGroup container) {
        TextView title = container.findViewById(R.id.native_ad_title);
        if (title != null)
            return title.getText().toString();
        View ad = container.getChildAt(0);
        return ad == null ? "" : ((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString();
    }

    /**
     * The result of waitFor is ignored, so a timeout still fails at assertEquals, with both texts
     * in the message.
     */
    private static void assertShows(String expected, ViewGroup container) {
        TestSupport.waitFor(() -> shown(container).equals(expected));
        assertEquals(expected, shown(container));
    }

    @Test
    public void bottomBannerLoadsBestCpmUnit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner must show the unit with the best CPM in the mediation data.
        assertShows("Advertiser 100000000000000_200000000000011", main.findViewById(R.id.bannerAdBottom));
    }

    @Test
    public void withoutDataEachSlotLoadsItsFacebookNativeUnit() throws Exception {
        // _path is private, so reflection points the shared Mediation instance at a path with no
        // data. Each slot then falls back to its own Facebook native unit.
        Field path = Mediation.class.getDeclaredField("_path");
        path.setAccessible(true);
        path.set(Mediation.get(), "mediation/roadex/none");
        FrameLayout banner = new FrameLayout(_context), box = new FrameLayout(_context);
        new AdBanner(_context, banner);
        new AdBox(_context, box);

        assertShows(FB_NATIVE_BANNER, banner);
        assertShows(FB_NATIVE_BOX, box);
    }

    /**
     * Waits for the first ad, then drives the unit by hand. With the last argument true, each call
     * must end on the other network's ad: a failed Facebook load shows AdMob, and a failed AdMob
     * load shows the Facebook native ad. With false, the ad on screen stays, which is checked by
     * identity after settling.
     */
    private static void assertFallsBackOnce(AdUnit unit, ViewGroup container, String admob, String fbNative) {
        TestSupport.waitFor(() -> container.getChildCount() > 0);
        unit.startFacebook("", true, true);
        assertShows("Ad " + admob, container);
        unit.startAdmob("", false, true);
        assertShows(fbNative, container);
        View shownAd = container.getChildAt(0);
        unit.startAdmob("", false, false);
        unit.startFacebook("", true, false);
        TestSupport.settle();
        assertSame(shownAd, container.getChildAt(0));
    }

    @Test
    public void failedLoadTriesOtherNetworkOnce() {
        // The banner is expected on the AdMob banner unit and the box on the AdMob rectangle unit.
        FrameLayout banner = new FrameLayout(_context), box = new FrameLayout(_context);
        assertFallsBackOnce(new AdBanner(_context, banner), banner,
                _context.getString(R.string.key_admob_banner_id), FB_NATIVE_BANNER);
        assertFallsBackOnce(new AdBox(_context, box), box,
                _context.getString(R.string.key_admob_rectangle_id), FB_NATIVE_BOX);
    }
}
