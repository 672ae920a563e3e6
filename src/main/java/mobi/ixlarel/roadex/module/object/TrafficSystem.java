package mobi.ixlarel.roadex.module.object;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.roadex.module.R;

/**
 * Holds the loaded regions and their cameras, and the camera marker icons that every camera
 * marker shares.
 */
public class TrafficSystem {
    private static TrafficSystem _instance;

    public List<Region> Regions = new ArrayList<>();

    private Context _context;
    private Bitmap _markerIcon;
    private Bitmap _markerSelectedIcon;

    /**
     * Each call starts over with no regions.
     */
    public static void init(Context context) {
        _instance = new TrafficSystem(context);
    }

    public static TrafficSystem get() {
        return _instance;
    }

    private TrafficSystem(Context context) {
        _context = context;
    }

    /**
     * Returns null when no region has this name.
     */
    public Region getRegion(String name) {
        for (Region region : Regions) {
            if (region.getName().equals(name))
                return region;
        }

        return null;
    }

    /**
     * All cameras of all regions, in region order.
     */
    public List<Camera> getCameras() {
        List<Camera> cameras = new ArrayList<>();

        for (Region region : Regions) {
            cameras.addAll(region.Cameras);
        }

        return cameras;
    }

    /**
     * Returns null when no camera has this key.
     */
    public Camera getCamera(String key) {
        for (Camera camera : getCameras()) {
            if (camera.getKey().equals(key))
                return camera;
        }

        return null;
    }

    /**
     * The camera icon on the marker background, made on first use.
     */
    public Bitmap getMarkerIcon() {
        if (_markerIcon == null)
            _markerIcon = ClusterMarker.getMarkerMixIcon(_context, R.drawable.ic_marker_bg, R.drawable.ic_voice_chat_black_48dp, 25, 20, 25, 40);

        return _markerIcon;
    }

    /**
     * The marker icon with the focus overlay, made on first use.
     */
    public Bitmap getMarkerSelectedIcon() {
        if (_markerSelectedIcon == null)
            _markerSelectedIcon = ClusterMarker.createSelectedMarkerBitmap(_context, getMarkerIcon(), R.drawable.ic_marker_focus);

        return _markerSelectedIcon;
    }
}
