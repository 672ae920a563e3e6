/*
 * Registers geofences only for spots within a radius of a center point, plus one extra exit
 * geofence around that center. When that extra geofence reports an exit, the center moves to the
 * reported location and the nearby set is rebuilt, so the active geofences follow the user. start
 * picks the first center from the last known location; insert and remove keep the full spot list
 * and the registered geofences in step. Triggers from ordinary spots are passed on to the caller's
 * listener.
 */
package mobi.ixlarel.library.location.component;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.location.object.GeoSpot;

public class RangeGeoSpotSystem implements GeoSpotSystem.GeoSpotListener{
    private Location _rangeCenter;
    private int _rangeRadiusMeters;
    private LocationSystem _locationSystem;
    private List<GeoSpot> _geoSpots;
    private GeoSpotSystem _geoSpotSystem;
    private GeoSpotSystem.GeoSpotListener _geoSpotListener;
    /**
     * Static and replaced on each rebuild; it holds the nearby spots plus the range spot last
     * handed to the geofence system.
     */
    public static List<GeoSpot> nearByGeoSpots = new ArrayList<>();

    private RangeGeoSpot _rangeSpot;

    public RangeGeoSpotSystem(Context context){
        _locationSystem = new LocationSystem(context);
        _geoSpotSystem = new GeoSpotSystem(context);
    }

    /**
     * Geofence centred on the current range center with the range radius, firing on exit and never
     * expiring; its id comes from buildId with the center's coordinates.
     */
    public class RangeGeoSpot extends GeoSpot{

        public RangeGeoSpot(Location location, int radius){
            super(
                    buildId(location.getLatitude(), location.getLongitude()),
                    location.getLatitude(), location.getLongitude(),
                    radius, Geofence.GEOFENCE_TRANSITION_EXIT,
                    Geofence.NEVER_EXPIRE
            );
        }
    }

    /**
     * Must be called before insert or remove, since those use the list stored here. With no
     * location, one high-accuracy update at one-second intervals is taken and updates are then
     * stopped.
     */
    public void start(List<GeoSpot> geoSpots, int radius, GeoSpotSystem.GeoSpotListener listener){
        _geoSpots = geoSpots;
        _rangeRadiusMeters = radius;
        _geoSpotListener = listener;
        _geoSpotSystem.addGeoSpotListener(this);
        _locationSystem.getLastKnownLocation(new LocationSystem.LastKnownLocationListener() {
            @Override
            public void onLastKnownLocationUpdated(Location location) {
                if(location == null){
                    _locationSystem.startUpdates(1000, 1000, true, 
                            new LocationSystem.LocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            _locationSystem.stopUpdates();
                            _rangeCenter = location;
                            addNearbyGeoSpot(_rangeCenter);
                        }
                    });
                }else{
                    _rangeCenter = location;
                    addNearbyGeoSpot(_rangeCenter);
                }
            }
        });
    }

    /**
     * Clears all geofences and the center, but keeps the spot list, so a later insert only stores
     * the spot.
     */
    public void stop(){
        _geoSpotSystem.removeGeoSpotListener(this);
        _geoSpotSystem.removeAll();
        _rangeCenter = null;
        _geoSpotListener = null;
    }

    public void insert(GeoSpot geoSpot){
        _geoSpots.add(geoSpot);
        // Before a center is known, the spot is only stored; it is registered at the next rebuild
        // if it is in range.
        if(_rangeCenter != null){
            if(inRadius(geoSpot.getPosition(), _rangeCenter)){
                _geoSpotSystem.add(geoSpot);
            }
        }
    }

    /**
     * Matches spots by id; with several matches the last one is removed.
     */
    public void remove(GeoSpot geoSpot){
        GeoSpot deletedGeoSpot = null;
        for(GeoSpot spot : _geoSpots){
            if(spot.getId().equals(geoSpot.getId())){
                deletedGeoSpot = spot;
            }
        }
        _geoSpots.remove(deletedGeoSpot);
        if(_rangeCenter != null){
            _geoSpotSystem.remove(deletedGeoSpot);
        }
    }

    @Override
    public void onGeoSpotTriggered(GeoSpot geoSpot, Location location) {
        // Exiting the range geofence recentres on the reported location and rebuilds the nearby
        // set instead of being forwarded.
        if(geoSpot instanceof RangeGeoSpot){
            _rangeCenter = location;
            addNearbyGeoSpot(_rangeCenter);
        }else{
            if(_geoSpotListener != null){
                _geoSpotListener.onGeoSpotTriggered(geoSpot, location);
            }
        }
    }

    /**
     * Clears all geofences and re-adds the in-range spots plus a new range spot, e.g. with a 5000
     * m radius a spot 3 km away is kept and one 6 km away is dropped.
     */
    private void addNearbyGeoSpot(Location location){
        _geoSpotSystem.removeAll();
        nearByGeoSpots = new ArrayList<>();
        for(GeoSpot spot : _geoSpots){
            if(inRadius(spot.getPosition(), location)){
                nearByGeoSpots.add(spot);
            }
        }

        _rangeSpot = new RangeGeoSpot(location, _rangeRadiusMeters);
        nearByGeoSpots.add(_rangeSpot);

        _geoSpotSystem.add(nearByGeoSpots);
    }

    private boolean inRadius(LatLng latLng, Location location){
        double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(location.getLatitude(), location.getLongitude()));
        // The comparison is strict, so a spot exactly one radius away is excluded.
        return distance < _rangeRadiusMeters;
    }
}
