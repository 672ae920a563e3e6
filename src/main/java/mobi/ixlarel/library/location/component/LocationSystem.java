/*
 * Wraps the fused location provider and the location settings client around one context. The
 * constructor builds a fallback location from a "latitude,longitude" string, marked by a sentinel
 * accuracy so isDefaultLocation can recognise it. getLastKnownLocation falls back first to
 * LocationManager's best provider and then to that fallback. startUpdates and stopUpdates share
 * one callback that forwards to the latest listener. The permission and settings checks either
 * prompt inside an Activity or, from a Service, post a notification that opens the app's launch
 * activity with an action string naming the problem.
 */
package mobi.ixlarel.library.location.component;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.location.R;

public class LocationSystem {
    /**
     * Sentinel accuracy, in meters, for the fallback location; any location whose accuracy equals
     * it counts as the default.
     */
    private static final int LOCATION_DEFAULT_ACCURACY = 100000;
    /**
     * Holds a "latitude,longitude" string; when absent, the resource string
     * location_default_position is used instead.
     */
    private final String PREF_DEFAULT_LOCATION = "PREF_DEFAULT_LOCATION";

    /**
     * Actions set on the launch intent opened from the notifications, so the started activity can
     * tell whether permission or location settings are missing.
     */
    public final static String LOCATION_PERMISSION_ACTION = "LOCATION_PERMISSION_ACTION";
    public final static String LOCATION_SERVICE_ACTION = "LOCATION_SERVICE_ACTION";
    /**
     * Passed to requestPermissions so the activity can match the permission result to this
     * request.
     */
    public final static int LOCATION_PERMISSION_REQUEST_CODE = 4107;

    private Context _context;
    private Location _defaultLocation;

    private FusedLocationProviderClient _locationClient;
    private LocationRequest _locationRequest;
    private LocationUpdatedListener _locationUpdatedListener;

    public interface LastKnownLocationListener{
        void onLastKnownLocationUpdated(Location location);
    }
    public interface LocationUpdatedListener{
        void onLocationUpdated(Location location);
    }

    public interface LocationServiceListener{
        void onResolutionRequired(ResolvableApiException resolvableApiException);
        void onSuccess();
    }

    public LocationSystem(Context context){
        _context = context;
        _locationClient = LocationServices.getFusedLocationProviderClient(_context);
        _defaultLocation = new Location("");
        _defaultLocation.setAccuracy(LOCATION_DEFAULT_ACCURACY);
        // The text is split at its comma, e.g. "52.5,13.4" gives latitude 52.5 and longitude 13.4;
        // a value without a comma or with non-numeric parts throws while constructing.
        String locationStr = PreferenceManager.getDefaultSharedPreferences(_context)
                .getString(PREF_DEFAULT_LOCATION, _context.getString(R.string.location_default_position));
        _defaultLocation.setLatitude(Double.valueOf(locationStr.split(",")[0]));
        _defaultLocation.setLongitude(Double.valueOf(locationStr.split(",")[1]));
    }

    /**
     * Does nothing; updates keep running until stopUpdates is called.
     */
    public void destroy(){
    }

    public Location getDefaultLocation(){
        return _defaultLocation;
    }

    public static boolean isDefaultLocation(Location location){
        return location.getAccuracy() == LOCATION_DEFAULT_ACCURACY;
    }

    /**
     * Needs location permission, otherwise a SecurityException is thrown. Only success is handled:
     * a null last location is replaced by getBestLocation, so the listener always gets a non-null
     * location, but if the task fails it gets no call.
     */
    public void getLastKnownLocation(final LastKnownLocationListener listener) throws SecurityException{
        _locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location != null) {
                            listener.onLastKnownLocationUpdated(location);
                        }else{
                            listener.onLastKnownLocationUpdated(getBestLocation());
                        }
                    }
                });
    }

    private Location getBestLocation() throws SecurityException{
        LocationManager locationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Empty criteria with enabledOnly false lets any provider, including disabled ones, be
        // chosen.
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);
        // A missing fix or one at exactly latitude 0 and longitude 0 is treated as no fix and
        // replaced by the fallback location.
        if(location == null || location.getLatitude() == 0 && location.getLongitude() == 0){
            return _defaultLocation;
        }
        return location;
    }

    public void startUpdates(long updateInterval, long fastestInterval, boolean highAccuracy){
        startUpdates(updateInterval, fastestInterval, highAccuracy, null);
    }

    /**
     * Each call replaces the stored request and listener and registers the same callback again;
     * with a null listener updates are still requested but not forwarded. Passing a null looper
     * delivers callbacks on the calling thread's looper.
     */
    public void startUpdates(long updateInterval, long fastestInterval, boolean highAccuracy, LocationUpdatedListener listener) throws SecurityException {
        _locationUpdatedListener = listener;
        _locationRequest = new LocationRequest();
        _locationRequest.setInterval(updateInterval);
        _locationRequest.setFastestInterval(fastestInterval);
        int priority = highAccuracy ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        _locationRequest.setPriority(priority);
        _locationClient.requestLocationUpdates(_locationRequest, locationCallback, null);
    }

    public void stopUpdates(){
       _locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Shared by startUpdates and stopUpdates so removal matches the registered callback; it
     * forwards only the newest location in each result.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (_locationUpdatedListener != null)
                _locationUpdatedListener.onLocationUpdated(locationResult.getLastLocation());
        }
    };

    public static boolean isLocationPermissionDenied(Context context){
        // True only when both fine and coarse permission are missing, so either grant counts as
        // permitted.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when either permission is held. Otherwise it starts a request and returns false
     * at once; the grant, if any, arrives later through the activity or the notification.
     */
    public static boolean checkLocationPermission(Context context) {
        if (LocationSystem.isLocationPermissionDenied(context)) {
            // A service cannot show the permission dialog, so it posts a notification that opens
            // the launch activity with LOCATION_PERMISSION_ACTION.
            if (context instanceof Service) {
                Intent actionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                actionIntent.setAction(LOCATION_PERMISSION_ACTION);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(43802, Utils.getOreoCompatibleNotificationBuilder(context, "Reminder", "Reminder")
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentText(context.getString(R.string.location_permission_notificatin_text))
                        .build());
            } else if (context instanceof Activity) {
                // Only fine location is requested here; contexts that are neither a Service nor an
                // Activity just get false.
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * Asks whether device settings meet a high-accuracy request; success calls onSuccess.
     */
    public void checkLocationService(final LocationServiceListener listener){

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(_context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied.
                listener.onSuccess();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // From a Service, a notification opening the launch activity with
                // LOCATION_SERVICE_ACTION is posted for any failure.
                if (_context instanceof Service) {
                    Intent actionIntent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
                    actionIntent.setAction(LOCATION_SERVICE_ACTION);
                    PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(1112, Utils.getOreoCompatibleNotificationBuilder(_context, "Reminder", "Reminder")
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setSmallIcon(_context.getApplicationInfo().icon)
                            .setContentTitle(_context.getApplicationInfo().loadLabel(_context.getPackageManager()))
                            .setContentText(_context.getString(R.string.location_service_required_content))
                            .build());
                }
                // Only resolvable failures reach the listener; other failures end without a
                // callback.
                if (e instanceof ResolvableApiException) {
                    listener.onResolutionRequired((ResolvableApiException)e);
                }
            }
        });
    }
}
