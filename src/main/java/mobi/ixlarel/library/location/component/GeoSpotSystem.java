/*
 * Registers geofences through one shared pending intent and maps their broadcasts back to
 * GeoSpots. add stores each spot in _geoSpots under its id and hands the geofences to the client.
 * The client's broadcast returns to _receiver, which looks each triggering geofence's request id
 * up in that same map and passes the spot and the triggering location to a copy of the listener
 * list. remove and removeAll clear the map and the client's geofences together, so the receiver
 * skips ids that are no longer known.
 */
package mobi.ixlarel.library.location.component;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ixlarel.library.location.object.GeoSpot;

/**
 * Geofences for GeoSpots. The geofencing client sends each transition through one pending
 * intent, which comes back to the receiver registered here and reaches the listeners with the
 * spot and the fix that triggered it.
 */
public class GeoSpotSystem {
    /**
     * The same action names both the broadcast intent and the receiver's filter, which is how the
     * client's broadcasts reach _receiver.
     */
    private final String ACTION_GEOSPOT_TRIGGERED = "mobi.ixlarel.library.location.ACTION_GEOSPOT_TRIGGERED";

    private GeofencingClient _geofencingClient;
    private PendingIntent _pendingIntent;
    /**
     * Keyed by GeoSpot id, which toGeofence also uses as the geofence request id. A spot added
     * again with the same id replaces the earlier entry.
     */
    private Map<String, GeoSpot> _geoSpots = new HashMap<>();
    private List<GeoSpotListener> _geoSpotListeners = new ArrayList<>();

    public interface GeoSpotListener{
        void onGeoSpotTriggered(GeoSpot geoSpot, Location location);
    }

    public GeoSpotSystem(Context context){
        _geofencingClient = LocationServices.getGeofencingClient(context);
        // setPackage limits the broadcast to this app's own package.
        Intent intent = new Intent(ACTION_GEOSPOT_TRIGGERED).setPackage(context.getPackageName());
        // Mutable, so the client can fill in the transition
        _pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Registered on the application, which outlives the service or screen that made the system
        IntentFilter filter = new IntentFilter(ACTION_GEOSPOT_TRIGGERED);
        // From Android 13 a receiver registered at runtime must say whether other apps may send to
        // it. Not exported is enough here, because the pending intent comes from this app's
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(_receiver, filter);
        }
    }

    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            for (Geofence geofence : event.getTriggeringGeofences()) {
                // Request ids missing from the map, such as those of removed spots, are skipped
                // without notifying anyone.
                GeoSpot geoSpot = _geoSpots.get(geofence.getRequestId());
                if (geoSpot != null) {
                    // Iterating a copy lets a listener add or remove listeners during its callback
                    // without a ConcurrentModificationException.
                    for (GeoSpotListener listener : new ArrayList<>(_geoSpotListeners)) {
                        listener.onGeoSpotTriggered(geoSpot, event.getTriggeringLocation());
                    }
                }
            }
        }
    };

    public void addGeoSpotListener(GeoSpotListener listener){
        // Duplicates are ignored, so each listener hears each trigger once.
        if (!_geoSpotListeners.contains(listener)) {
            _geoSpotListeners.add(listener);
        }
    }

    public void removeGeoSpotListener(GeoSpotListener listener){
        _geoSpotListeners.remove(listener);
    }

    public void add(GeoSpot geoSpot){
        add(Collections.singletonList(geoSpot));
    }

    /**
     * All spots go into one request that uses the shared pending intent. The map is filled before
     * the client is called, so the spots stay in it even if the request fails. The client throws
     * SecurityException when location permission is missing.
     */
    public void add(List<GeoSpot> geoSpots) throws SecurityException{
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        for (GeoSpot geoSpot : geoSpots) {
            _geoSpots.put(geoSpot.getId(), geoSpot);
            builder.addGeofence(geoSpot.toGeofence());
        }
        _geofencingClient.addGeofences(builder.build(), _pendingIntent);
    }

    public void remove(GeoSpot geoSpot){
        _geoSpots.remove(geoSpot.getId());
        _geofencingClient.removeGeofences(Collections.singletonList(geoSpot.getId()));
    }

    public void removeAll(){
        _geoSpots.clear();
        // Removing by pending intent drops every geofence registered through it, including any
        // whose spot is not in the map.
        _geofencingClient.removeGeofences(_pendingIntent);
    }
}
