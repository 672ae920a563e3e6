// Stand-in for the Google Maps SDK class MapStyleOptions.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

/**
 * A map style given as its JSON text.
 */
public final class MapStyleOptions {
    private final String _json;

    public MapStyleOptions(String json) {
        _json = json;
    }

    public String getJson() {
        return _json;
    }

    /**
     * Reads the style JSON from a raw resource.
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8").useDelimiter("\\A");
        String json = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return new MapStyleOptions(json);
    }
}
