package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Text markers drawn by maps-utils' IconGenerator, and positions measured along an encoded path.
 */
public class MapUtils {

    public static Marker addCustomMarker(Context context, GoogleMap map, LatLng position, String text) {
        return addCustomMarker(context, map, position, text, 0, 0, IconGenerator.STYLE_DEFAULT);
    }

    /**
     * Style is an IconGenerator style, e.g. 7 (STYLE_ORANGE) or 1 (STYLE_DEFAULT). The marker is
     * anchored at the tip of the bubble.
     */
    public static Marker addCustomMarker(Context context, GoogleMap map, LatLng position, String text, int rotation, int contentRotation, int style) {
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setRotation(rotation);
        iconGenerator.setContentRotation(contentRotation);
        iconGenerator.setStyle(style);
        return map.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(text)))
                .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV()));
    }

    /**
     * The position the given meters along the path from its start; past its end, the end.
     */
    public static Location getPositionToDestinationByDistance(String encodedPath, long meters) {
        List<LatLng> path = PolyUtil.decode(encodedPath);
        LatLng position = path.get(path.size() - 1);
        double walked = 0;
        for (int i = 1; i < path.size(); i++) {
            double length = SphericalUtil.computeDistanceBetween(path.get(i - 1), path.get(i));
            if (walked + length > meters) {
                position = SphericalUtil.interpolate(path.get(i - 1), path.get(i), (meters - walked) / length);
                break;
            }
            walked += length;
        }

        Location location = new Location("");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        return location;
    }

    /**
     * Positions every given meters along the path from its start, then the path's end.
     */
    public static List<LatLng> getPositionsByEqualDistance(String encodedPath, int meters) {
        List<LatLng> path = PolyUtil.decode(encodedPath);
        List<LatLng> list = new ArrayList<>();
        double walked = 0, next = 0;
        for (int i = 1; i < path.size(); i++) {
            double length = SphericalUtil.computeDistanceBetween(path.get(i - 1), path.get(i));
            for (; next < walked + length; next += meters) {
                list.add(SphericalUtil.interpolate(path.get(i - 1), path.get(i), (next - walked) / length));
            }
            walked += length;
        }
        list.add(path.get(path.size() - 1));
        return list;
    }
}
