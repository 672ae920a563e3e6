/*
 * ClusterManager for ClusterMarker items that registers itself as the map's camera-idle and
 * marker-click listener. Its own renderer copies each item's icon, anchor, rotation and visibility
 * onto the marker and hands the created marker back to the item. A cluster tap zooms the camera to
 * fit that cluster's items. The bound overloads fit the camera to all items, to a given item
 * collection, or to a list of positions. addItem with a listener reports once when that item's
 * marker is rendered, and disableClustering makes every item render on its own.
 */
package mobi.ixlarel.library.map.object;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterMarkerManager extends ClusterManager<ClusterMarker> {
    private GoogleMap _map;
    private Context _context;
    private ClusterRenderer _clusterRenderer;
    private ClusterListener _listener;
    private ClusterMarker _newAddedItem;
    private boolean _disableClustering;

    public void disableClustering () { _disableClustering = true; }

    public ClusterMarkerManager(Context context, GoogleMap map) {
        super(context, map);
        _context = context;
        _map = map;

        // The manager needs camera-idle events to recluster and marker clicks to route them, so it
        // registers itself on the map; any later listener set on the map replaces it.
        _map.setOnCameraIdleListener(this);
        _map.setOnMarkerClickListener(this);

        _clusterRenderer = new ClusterRenderer(context, map, this);
        setRenderer(_clusterRenderer);

        setOnClusterClickListener(new OnClusterClickListener<ClusterMarker>() {
            @Override
            public boolean onClusterClick(Cluster<ClusterMarker> cluster) {
                // Returning true marks the tap as handled after fitting the camera to the
                // cluster's items.
                bound(cluster.getItems(), true);
                return true;
            }
        });
    }

    /**
     * Only the latest item and listener are kept: adding another before the first is rendered
     * replaces both, so the earlier listener is not called.
     */
    public void addItem (ClusterMarker item, ClusterListener listener) {
        super.addItem(item);
        _newAddedItem = item;
        _listener = listener;
    }

    public void bound(boolean animate) {
        // Uses every item the algorithm currently holds.
        bound(getAlgorithm().getItems(), animate);
    }
    public void bound(Collection<ClusterMarker> list, boolean animate) {
        List<LatLng> listLatLng = new ArrayList<>();
        for (ClusterMarker marker : list) {
            listLatLng.add(marker.getPosition());
        }
        bound(listLatLng, animate);
    }
    public void bound(List<LatLng> list, boolean animate) {
        // An empty list is skipped, since LatLngBounds.Builder.build throws with no points; 200 is
        // the edge padding in pixels.
        if (list.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : list) {
                builder.include(latLng);
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
            if (animate) {
                _map.animateCamera(cameraUpdate);
            } else {
                _map.moveCamera(cameraUpdate);
            }
        }
    }
    class ClusterRenderer extends DefaultClusterRenderer<ClusterMarker> {

        public ClusterRenderer(Context context, GoogleMap map, ClusterManager<ClusterMarker> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // Replaces the default icon with the item's bitmap; anchors are applied only when the
            // item has set them.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getIcon()));
            if (item.getAnchors() != null)
                markerOptions.anchor(item.getAnchors()[0], item.getAnchors()[1]);
            markerOptions.rotation(item.getRotation());
            markerOptions.visible(item.getVisible());
        }

        @Override
        protected void onClusterItemRendered(ClusterMarker clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // The Marker is stored on the item here, and select and deselect act on it later.
            clusterItem.setMarker(marker);
            // ClusterMarker does not override equals, so this is an identity match against the
            // last added item. The listener is cleared after its first call so it fires only once.
            if (_listener != null && clusterItem.equals(_newAddedItem)) {
                _listener.onAdded(clusterItem);
                _listener = null;
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<ClusterMarker> cluster) {
            // With clustering disabled, each item is rendered as its own marker.
            if (_disableClustering) return false;
            return super.shouldRenderAsCluster(cluster);
        }
    }
    public interface ClusterListener {
        void onAdded(ClusterMarker marker);
    }
}
