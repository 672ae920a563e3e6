// Stand-in for the Google Maps SDK class BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {
    private final Bitmap _bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        _bitmap = bitmap;
    }
}
