// Stand-in for the Google Maps SDK class MapStyleOptions.
package com.google.android.gms.maps.model;

import android.content.Context;

/**
 * A map style. No renderer draws it, so its JSON is not read.
 */
public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
