/*
 * Marker sheet for one place. It shows the place name with the spot's active, open and rating
 * values, and loads a photo through Places when the spot has one. The place last shown is kept so
 * that a photo arriving late is only applied for that place.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.GoogleMap;

import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.fragment.BasePlaces;
import mobi.ixlarel.library.map.utils.Places;

public class PlaceDetailSheet extends MarkerSheet {

    TextView lblName = _sheet.findViewById(R.id.lblName);
    Place _place;
    View _photoContainer = _sheet.findViewById(R.id.photoContainer);
    ImageView imgPhoto = _sheet.findViewById(R.id.imgPhoto);

    public PlaceDetailSheet(BaseMap fragment, LayoutInflater inflater, View view) {
        super(fragment, inflater, view, R.layout.sheet_place_detail);
    }

    public void show(GoogleMap map, BasePlaces.PlaceClusterMarker marker, int padding, Places places, Place place) {
        // Fixed peek height of 200, with collapse mode applied.
        super.show(map, 200, true, marker, padding);

        _place = place;

        // The rating is printed with no decimals, so 4.6 shows as 5.
        lblName.setText(String.format("%s\nActive: %s\nOpen: %s\nRating: %.0f", place.getName(), marker.getSpot().isActive(), marker.getSpot().isOpened(), marker.getSpot().getRating()));

        // The photo area takes a quarter of the sheet container's height, e.g. 1200 gives 300.
        _photoContainer.getLayoutParams().height = _sheetContainer.getHeight() / 4;

        if (!marker.getSpot().hasPhoto()) {
            _photoContainer.setVisibility(View.GONE);
            return;
        }

        // The old photo is cleared first so the previous place's image does not show while the new
        // one loads.
        imgPhoto.setImageDrawable(null);
        _photoContainer.setVisibility(View.VISIBLE);

        places.getPhoto(place.getId(), new Places.OnPhotoListener() {
            @Override
            public void onPhotoReady(Bitmap bitmap) {
                // A photo of a place shown earlier comes too late to be shown.
                if (_place == place)
                    imgPhoto.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        // Once the place is cleared, any photo still loading fails the identity check and is
        // dropped.
        _place = null;
    }
}
