/*
 * Stand-in for Google Play services' legacy Places GeoDataApi: place details and photos come from
 * the Places web service at the host that the string resource places_api_host names, with the
 * key of the manifest's com.google.android.geo.API_KEY entry.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {
    /**
     * Opens path (with its query) at the places host, the key added.
     */
    static InputStream open(Context context, String path) throws IOException {
        String host = context.getString(context.getResources().getIdentifier("places_api_host", "string", context.getPackageName()));
        String key = "";
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                key = metaData.getString("com.google.android.geo.API_KEY", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new URL(host + path + "&key=" + URLEncoder.encode(key, "UTF-8")).openStream();
    }

    /**
     * The details result of a place; an answer whose status is not OK is an error.
     */
    private static JSONObject getDetails(Context context, String placeId) throws IOException, JSONException {
        InputStream stream = open(context, "/maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        stream.close();
        JSONObject json = new JSONObject(body.toString("UTF-8"));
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
