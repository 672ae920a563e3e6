package com.google.maps;

/**
 * Points a GeoApiContext at the stand-in server; setBaseUrlForTesting is package-private.
 */
public class StandInMapsServices {

    public static GeoApiContext pointAt(GeoApiContext context, String baseUrl) {
        return context.setBaseUrlForTesting(baseUrl);
    }
}
