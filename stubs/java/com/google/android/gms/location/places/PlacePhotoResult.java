/*
 * Stand-in for Google Play services' legacy PlacePhotoResult: a fetched photo, null on failure.
 */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class PlacePhotoResult implements Result {
    private Status _status;
    private Bitmap _bitmap;

    PlacePhotoResult(Status status, Bitmap bitmap) {
        _status = status;
        _bitmap = bitmap;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }
}
