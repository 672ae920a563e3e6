/*
 * Checks LocationSystem against Robolectric's LocationManager. It covers the default position when
 * nothing is known, which updates reach a listener, and the last known location. It also covers
 * how the permission and location service checks act from an activity versus a service. The test
 * class itself is the LocationServiceListener and records each outcome in _services.
 */
package mobi.ixlarel.library.location.component;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.location.R;
import mobi.ixlarel.roadex.AppService;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationSystemTest implements LocationSystem.LocationServiceListener {

    private final Context _context = RuntimeEnvironment.getApplication();
    private final LocationManager _manager = _context.getSystemService(LocationManager.class);
    /**
     * Built but not created; it serves only as the Service context for the checks that post
     * notifications.
     */
    private final Service _service = Robolectric.buildService(AppService.class).get();
    private Location _last;
    /**
     * Outcomes are appended in call order, so the expected text checks their order as well.
     */
    private String _services = "";

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Feeds one GPS fix with the given latitude, then settles so it reaches the listeners.
     */
    private void simulate(double latitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        shadowOf(_manager).simulateLocation(location);
        TestSupport.settle();
    }

    /**
     * The last location comes through a callback. Clearing _last first ensures the value returned
     * came from this call.
     */
    private Location last(LocationSystem system) {
        _last = null;
        system.getLastKnownLocation(location -> _last = location);
        TestSupport.settle();
        return _last;
    }

    /**
     * Returns the action of the intent behind the posted notification with the given id.
     */
    private String notified(int id) {
        return shadowOf(shadowOf(_context.getSystemService(NotificationManager.class)).getNotification(id).contentIntent).getSavedIntent().getAction();
    }

    @Override
    public void onResolutionRequired(ResolvableApiException resolvable) {
        _services += "resolution";
    }

    @Override
    public void onSuccess() {
        _services += "success ";
    }

    @Test
    public void defaultLastKnownAndUpdates() {
        LocationSystem system = new LocationSystem(_context);
        Location location = last(system);
        // With no fix yet, the last known location is the default position from the
        // location_default_position resource, written as latitude,longitude.
        assertEquals(_context.getString(R.string.location_default_position), location.getLatitude() + "," + location.getLongitude());

        // updates asked for with no listener arrive unheard
        system.startUpdates(1000, 1000, true);
        simulate(45.55);
        List<Location> updates = new ArrayList<>();
        // Starting again with a listener, only 45.6 reaches the list: 45.55 came before it, and
        // 45.7 after stopUpdates.
        system.startUpdates(1000, 1000, true, updates::add);
        simulate(45.6);
        system.stopUpdates();
        simulate(45.7);
        assertEquals(1, updates.size());
        assertEquals(45.6, updates.get(0).getLatitude(), 0);
        // A fix after stopUpdates still becomes the last known location.
        assertEquals(45.7, last(system).getLatitude(), 0);
        shadowOf(_manager).setProviderEnabled(GPS_PROVIDER, false);
        // With GPS off, the last fix is still returned.
        assertEquals(45.7, last(system).getLatitude(), 0);
        // A last known fix with no coordinates set must count as the default location.
        shadowOf(_manager).setLastKnownLocation(GPS_PROVIDER, new Location(GPS_PROVIDER));
        assertTrue(LocationSystem.isDefaultLocation(last(system)));
    }

    @Test
    public void checksAskFromAnActivityAndNotifyFromAService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric grants no permission by default. From an activity the check fails and
        // requests permission with LOCATION_PERMISSION_REQUEST_CODE.
        assertFalse(LocationSystem.checkLocationPermission(activity));
        assertEquals(LocationSystem.LOCATION_PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // From a service the check instead posts notification 43802, whose intent carries
        // LOCATION_PERMISSION_ACTION.
        assertFalse(LocationSystem.checkLocationPermission(_service));
        assertEquals(LocationSystem.LOCATION_PERMISSION_ACTION, notified(43802));

        // With GPS on, the service check reports success. With GPS off, it asks for resolution and
        // also posts notification 1112 carrying LOCATION_SERVICE_ACTION.
        new LocationSystem(_service).checkLocationService(this);
        TestSupport.settle();
        shadowOf(_manager).setProviderEnabled(GPS_PROVIDER, false);
        new LocationSystem(_service).checkLocationService(this);
        TestSupport.settle();
        assertEquals("success resolution", _services);
        assertEquals(LocationSystem.LOCATION_SERVICE_ACTION, notified(1112));
    }
}
