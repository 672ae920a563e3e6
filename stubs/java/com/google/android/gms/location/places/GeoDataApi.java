/*
 * Stand-in for Google Play services' legacy Places GeoDataApi: place details and photos come from
 * the Places web service at the host that the string resource places_api_host names.
 */
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GeoDataApi {
    /**
     * Opens path (with its query) at the places host.
     */
    static InputStream open(Context context, String path) throws IOException {
        return new URL(context.getString(context.getResources().getIdentifier("places_api_host", "string", context.getPackageName())) + path).openStream();
    }

    /**
     * The details result of a place; an answer whose status is not OK is an error.
     */
    private static JSONObject getDetails(Context context, String placeId) throws IOException, JSONException {
        // Each call sends an HTTP request to the Places web service, whereas the real GeoDataApi
        // goes through Google Play services on the device.
        InputStream stream = open(context, "/maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"));
        JSONObject json = new JSONObject(new Scanner(stream, "UTF-8").useDelimiter("\\A").next());
        stream.close();
        if (!json.getString("status").equals("OK")) {
            throw new IOException(json.getString("status"));
        }
        return json.getJSONObject("result");
    }

    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            public PlaceBuffer await() {
                List<Place> places = new ArrayList<>();
                try {
                    for (String placeId : placeIds) {
                        JSONObject result = getDetails(client.getContext(), placeId);
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        places.add(new Place(result.getString("place_id"), result.getString("name"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                    return new PlaceBuffer(Status.RESULT_SUCCESS, places);
                } catch (IOException | JSONException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()), new ArrayList<Place>());
                }
            }
        };
    }

    public PendingResult<PlacePhotoMetadataResult> getPlacePhotos(final GoogleApiClient client, final String placeId) {
        return new PendingResult<PlacePhotoMetadataResult>() {
            @Override
            public PlacePhotoMetadataResult await() {
                List<PlacePhotoMetadata> photos = new ArrayList<>();
                try {
                    JSONArray array = getDetails(client.getContext(), placeId).optJSONArray("photos");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject photo = array.getJSONObject(i);
                        photos.add(new PlacePhotoMetadata(photo.getString("photo_reference"), photo.optInt("width", 1600)));
                    }
                    return new PlacePhotoMetadataResult(Status.RESULT_SUCCESS, new PlacePhotoMetadataBuffer(photos));
                } catch (IOException | JSONException e) {
                    return new PlacePhotoMetadataResult(new Status(CommonStatusCodes.ERROR, e.getMessage()), new PlacePhotoMetadataBuffer(photos));
                }
            }
        };
    }
}
