/*
 * Stand-in for Google Play services' legacy place picker. The picker is the host's screen: the
 * Intent asks for it, and the host answers with the picked place in the extras below.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_PLACE_ID = "com.google.android.gms.location.places.ui.EXTRA_PLACE_ID";
    public static final String EXTRA_PLACE_NAME = "com.google.android.gms.location.places.ui.EXTRA_PLACE_NAME";
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.EXTRA_LONGITUDE";

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(EXTRA_PLACE_ID), data.getStringExtra(EXTRA_PLACE_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
