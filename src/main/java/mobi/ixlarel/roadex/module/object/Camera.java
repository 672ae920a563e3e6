package mobi.ixlarel.roadex.module.object;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * One traffic camera. The device id is its key, which favorites store, and the fetched image is
 * cached on it while a grid shows it.
 */
public class Camera {
    private String _key;
    private String _name;
    private String _imageUrl;
    private double _latitude;
    private double _longitude;
    private Bitmap _cacheImage;

    /**
     * The region name is not kept, because the Region that holds the camera already carries it.
     */
    public Camera(String deviceId, String route, String regionName, String imageUrl, double latitude, double longitude) {
        _key = deviceId;
        _name = route;
        _imageUrl = imageUrl;
        _latitude = latitude;
        _longitude = longitude;
    }

    public String getKey() { return _key; }

    public String getName() { return _name; }

    public String getImageUrl() { return _imageUrl; }

    public double getLatitude() { return _latitude; }

    public double getLongitude() { return _longitude; }

    public LatLng getPosition() { return new LatLng(_latitude, _longitude); }

    public Bitmap getCacheImage() { return _cacheImage; }

    public void setCacheImage(Bitmap cacheImage) { _cacheImage = cacheImage; }
}
