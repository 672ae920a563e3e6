/*
 * Joins the served google-maps-services client to the stand-in server (standin.MapsWebService):
 * points a GeoApiContext at the host that the setting places_api_host names. It lives in
 * com.google.maps because setBaseUrlForTesting is package-private.
 */
package com.google.maps;

public class StandInMapsServices {

    public static GeoApiContext pointAt(GeoApiContext context, String baseUrl) {
        return context.setBaseUrlForTesting(baseUrl);
    }
}
