/*
 * Stand-in for Google Play services' legacy PlacePhotoMetadataBuffer: the photos of a place.
 */
package com.google.android.gms.location.places;

import java.util.List;

public class PlacePhotoMetadataBuffer {
    private List<PlacePhotoMetadata> _photos;

    PlacePhotoMetadataBuffer(List<PlacePhotoMetadata> photos) {
        _photos = photos;
    }

    public int getCount() {
        return _photos.size();
    }

    public PlacePhotoMetadata get(int index) {
        return _photos.get(index);
    }

    public void release() {
        _photos.clear();
    }
}
