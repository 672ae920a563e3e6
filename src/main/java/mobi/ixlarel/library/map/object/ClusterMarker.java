/*
 * Cluster item for the maps-utils clustering library that holds its own position, a normal and a
 * selected icon bitmap, and optional anchor, rotation and visibility values. The renderer copies
 * those values onto the map marker and hands the created Marker back through setMarker. select and
 * deselect then swap that marker's icon, so both need setMarker to have been called first. Static
 * helpers compose 120x120 ARGB bitmaps by drawing one image over another.
 */
package mobi.ixlarel.library.map.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.R;

public class ClusterMarker implements ClusterItem {

    /**
     * Composed icons are always drawn at this fixed 120x120 pixel size, whatever width and height
     * the normal icon was made with.
     */
    public static final int ICON_WIDTH = 120;
    public static final int ICON_HEIGHT = 120;
    public static final int ICON_PADDING = 10;
    /**
     * Nothing here assigns the title or snippet, so both getters return null.
     */
    private String _title;
    private String _snippet;
    private Marker _marker;
    private LatLng _position;
    private Bitmap _icon;
    private Bitmap _selectedIcon;
    /**
     * Stays null until setAnchors is called, and the renderer then leaves the marker's default
     * anchor.
     */
    protected float[] _anchors;
    protected float _rotation;
    protected boolean _visible = true;
    private Context _context;

    @Override
    public LatLng getPosition () { return _position; }

    @Override
    public String getTitle () { return _title; }

    @Override
    public String getSnippet () { return _snippet; }

    public void setMarker (Marker marker) { _marker = marker; }

    public Marker getMarker () { return _marker; }

    public Bitmap getIcon () { return _icon; }

    public void setIcon (Bitmap icon) { _icon = icon; }

    public void setIcon (int iconResId, int width, int height) {
        // Rebuilding the icon also rebuilds the selected variant from it, so the two stay in step;
        // setIcon(Bitmap) above does not do this.
        _icon = Utils.createBitmap(_context, iconResId, width, height, ICON_PADDING);
        _selectedIcon = createSelectedMarkerBitmap(_context, _icon, R.drawable.ic_marker_focus);
    }

    /**
     * true makes the selected icon the same bitmap as the current icon, so select then shows no
     * change; false leaves the selected icon untouched. A later setIcon(int, int, int) overrides
     * either choice.
     */
    public void setIconSelectable (boolean isSelectable) {
        if (isSelectable) _selectedIcon = _icon;
    }

    public float[] getAnchors () { return _anchors; }

    public void setAnchors (float anchorU, float anchorV) { _anchors = new float[] {anchorU, anchorV}; }

    public float getRotation () { return _rotation; }

    public void setRotation (float rotation) { _rotation = rotation; }

    public boolean getVisible () { return _visible; }

    public void setVisible (boolean visible) { _visible = visible; }

    public ClusterMarker(Context context, LatLng latLng) {
        // The default icon is ic_marker_bg at 120x120.
        this(context, latLng, R.drawable.ic_marker_bg);
    }

    public ClusterMarker(Context context, LatLng latLng, int iconResId) {
        this(context, latLng, iconResId, ICON_WIDTH, ICON_HEIGHT);
    }

    public ClusterMarker(Context context, LatLng latLng, int iconResId, int width, int height) {
        _context = context;
        _position = latLng;
        _icon = Utils.createBitmap(context, iconResId, width, height, ICON_PADDING);
        // The selected icon is the normal icon with the ic_marker_focus layer drawn over it, both
        // stretched to 120x120.
        _selectedIcon = createSelectedMarkerBitmap(_context, _icon, R.drawable.ic_marker_focus);
    }

    /**
     * Uses the given bitmaps as they are, with no selected variant derived.
     */
    public  ClusterMarker (Context context, LatLng position, Bitmap icon, Bitmap selectedIcon) {
        _context = context;
        _position = position;
        _icon = icon;
        _selectedIcon = selectedIcon;
    }

    /**
     * Changes only the icon on the map marker; _icon and _selectedIcon are not touched.
     */
    public void select () { _marker.setIcon(BitmapDescriptorFactory.fromBitmap(_selectedIcon)); }

    public void deselect () {
        _marker.setIcon(BitmapDescriptorFactory.fromBitmap(_icon));
    }

    /**
     * Draws the background bitmap, then the decoded resource, onto a new canvas, both with bounds
     * 0,0 to 120,120, so the resource is scaled to cover the whole icon as a watermark.
     */
    public static Bitmap createSelectedMarkerBitmap(Context context, Bitmap background, int drawable) {
        Bitmap variant = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(variant);
        // Draw same marker with watermark for selected marker
        Bitmap layer = BitmapFactory.decodeResource(context.getResources(), drawable);
        Drawable backgroundDrawable = new BitmapDrawable(background);
        Drawable layerDrawable = new BitmapDrawable(layer);
        backgroundDrawable.setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
        layerDrawable.setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
        backgroundDrawable.draw(canvas);
        layerDrawable.draw(canvas);
        return variant;
    }

    /**
     * Concat a drawable into a background to make the marker icon
     * @param context The context
     * @param background Background drawable id
     * @param drawable Drawable top of background
     * @param left pixels padding from left
     * @param top pixels padding from top
     * @param right pixels padding from right
     * @param bottom pixels padding from bottom
     * @return The concat bitmap
     */
    public static Bitmap getMarkerMixIcon(Context context, int background, int drawable, int left, int top, int right, int bottom) {
        Bitmap variant = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(variant);
        // Both resources are decoded and scaled to their bounds: the background fills the icon,
        // and the top one is inset. For example, left 10, top 10, right 10 and bottom 30 give
        // bounds (10,10)-(110,90).
        Drawable backgroundDrawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), background));
        Drawable topDrawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), drawable));
        backgroundDrawable.setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
        topDrawable.setBounds(left, top, ICON_WIDTH - right, ICON_HEIGHT - bottom);
        // The top drawable is painted after the background so it stays visible over it.
        backgroundDrawable.draw(canvas);
        topDrawable.draw(canvas);
        return variant;
    }
}
