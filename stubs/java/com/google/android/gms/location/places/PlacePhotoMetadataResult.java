/*
 * Stand-in for Google Play services' legacy PlacePhotoMetadataResult: the answer to getPlacePhotos.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class PlacePhotoMetadataResult implements Result {
    private Status _status;
    private PlacePhotoMetadataBuffer _photoMetadata;

    PlacePhotoMetadataResult(Status status, PlacePhotoMetadataBuffer photoMetadata) {
        _status = status;
        _photoMetadata = photoMetadata;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public PlacePhotoMetadataBuffer getPhotoMetadata() {
        return _photoMetadata;
    }
}
