/*
 * Stand-in for Google Play services' legacy PlacePhotoMetadata: one photo of a place, fetched from
 * the Places photo web service.
 */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class PlacePhotoMetadata {
    private String _reference;
    private int _maxWidth;

    PlacePhotoMetadata(String reference, int maxWidth) {
        _reference = reference;
        _maxWidth = maxWidth;
    }

    public PendingResult<PlacePhotoResult> getPhoto(final GoogleApiClient client) {
        return new PendingResult<PlacePhotoResult>() {
            @Override
            public PlacePhotoResult await() {
                try {
                    InputStream stream = GeoDataApi.open(client.getContext(), "/maps/api/place/photo?photoreference="
                            + URLEncoder.encode(_reference, "UTF-8") + "&maxwidth=" + _maxWidth);
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    if (bitmap != null) {
                        return new PlacePhotoResult(Status.RESULT_SUCCESS, bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new PlacePhotoResult(new Status(CommonStatusCodes.ERROR), null);
            }
        };
    }
}
