package mobi.ixlarel.library.location.object;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

/**
 * A spot watched by a geofence: its centre, radius in meters, Geofence transition types and
 * expiration duration.
 */
public class GeoSpot {
    private String _id;
    private LatLng _position;
    private int _radius;
    private int _transitionTypes;
    private long _expirationDuration;

    public GeoSpot(String id, double lat, double lng, int radius, int transitionTypes, long expirationDuration){
        _id = id;
        _position = new LatLng(lat, lng);
        _radius = radius;
        _transitionTypes = transitionTypes;
        _expirationDuration = expirationDuration;
    }

    /**
     * One spot per position, so the id is the position itself.
     */
    public static String buildId(double lat, double lng){
        return lat + "," + lng;
    }

    public String getId(){
        return _id;
    }

    public LatLng getPosition(){
        return _position;
    }

    public Geofence toGeofence(){
        return new Geofence.Builder()
                .setRequestId(_id)
                .setCircularRegion(_position.latitude, _position.longitude, _radius)
                .setTransitionTypes(_transitionTypes)
                .setExpirationDuration(_expirationDuration)
                .build();
    }
}
