/*
 * Stand-in for Google Play services' legacy PlaceBuffer: the places a getPlaceById call found.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {
    private Status _status;
    private List<Place> _places;

    PlaceBuffer(Status status, List<Place> places) {
        _status = status;
        _places = places;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public int getCount() {
        return _places.size();
    }

    public Place get(int index) {
        return _places.get(index);
    }

    /**
     * Places already taken stay valid here; the real buffer's unfrozen ones don't.
     */
    public void release() {
        _places.clear();
    }
}
