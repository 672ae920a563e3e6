/*
 * Bottom sheet for one chosen map location. A toolbar of icon buttons switches pages of a flipper
 * and expands the sheet, a direction button collapses it, and show fills in the coordinates and a
 * reverse-geocoded address. show hands the marker and padding to MarkerSheet first, so _marker and
 * _padding are current before the labels and the background lookup use them. The peek height is
 * the toolbar's height, so the collapsed sheet shows just the toolbar.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;

@SuppressWarnings("unused")
public class LocationSheet extends MarkerSheet {

    /**
     * Tints every toolbar button inactive, then the clicked one active, shows the flipper page
     * whose index is the button's tag and expands the sheet; every toolbar child must be an
     * ImageView for the cast to succeed.
     */
    View.OnClickListener mainMenuOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int activeColor = ContextCompat.getColor(_context, R.color.sheetButtonActiveTint);
            int inactiveColor = ContextCompat.getColor(_context, R.color.sheetButtonInactiveTint);

            for (int i = 0; i < _toolbar.getChildCount(); i++) {
                ImageView btn = (ImageView)_toolbar.getChildAt(i);
                btn.setColorFilter(inactiveColor);
            }

            ((ImageButton)view).setColorFilter(activeColor);

            int idx = Integer.valueOf(view.getTag().toString());
            if (_switcher.getDisplayedChild() != idx) {
                _switcher.setDisplayedChild(idx);
            }

            _sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    };

    View.OnClickListener directionOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keeps the top padding but drops the bottom padding the sheet added while open, then
            // collapses the sheet.
            _map.setPadding(0, _padding, 0, 0);
            _sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    };

    /**
     * Field initializers run once the superclass constructor has returned, so this lookup sees the
     * _sheet that constructor set.
     */
    protected ViewGroup _toolbar = _sheet.findViewById(R.id.topToolbar);

    protected ViewFlipper _switcher;

    public LocationSheet(BaseMap fragment, LayoutInflater inflater, View view) {
        this(fragment, inflater, view, R.layout.sheet_location);
    }

    public LocationSheet(BaseMap fragment, LayoutInflater inflater, View view, int sheetLayoutId) {
        super(fragment, inflater, view, sheetLayoutId);

        // Tag each toolbar child with its position so mainMenuOnClick can pick the matching
        // flipper page.
        for (int i = 0; i < _toolbar.getChildCount(); i++) {
            View child = _toolbar.getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(mainMenuOnClick);
        }

        _switcher = _sheet.findViewById(R.id.switcher);

        _sheet.findViewById(R.id.btnDirection).setOnClickListener(directionOnClick);
    }

    public void show(GoogleMap map, ClusterMarker marker, int padding) {
        // Taken before super.show, which makes the marker the current one.
        boolean isNewMarker = !marker.equals(_marker);
        super.show(map, _sheet.findViewById(R.id.topToolbar).getHeight(), true, marker, padding);

        // Labels and address are only refreshed for a different marker; coordinates use six
        // decimals in the default locale, e.g. 51.5 becomes 51.500000.
        if (isNewMarker) {
            ((TextView) _sheet.findViewById(R.id.lblLatitude)).setText(String.format("%.6f", marker.getPosition().latitude));
            ((TextView) _sheet.findViewById(R.id.lblLongitude)).setText(String.format("%.6f", marker.getPosition().longitude));

            // Geocoding runs off the UI thread; onPostExecute, which runs on the UI thread, puts
            // the result into lblAddress.
            new AsyncTask<Double, Void, String>() {
                @SuppressLint("StaticFieldLeak")
                @Override
                protected String doInBackground(Double... params) {

                    Geocoder gcd = new Geocoder(_context, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Reads _marker when the task runs and asks for at most one match.
                        addresses = gcd.getFromLocation(_marker.getPosition().latitude,
                                _marker.getPosition().longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            // Joins every address line, each followed by a newline, then the
                            // country name, e.g. two lines give "line0\nline1\nCountry".
                            String str = "";
                            // getMaxAddressLineIndex() is the last valid index, so include it
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                                str += address.getAddressLine(i) + "\n";
                            str += address.getCountryName();
                            return str;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // With no match or an IOException the label gets an empty string, clearing the
                    // previous address.
                    return "";
                }

                @Override
                protected void onPostExecute(String address) {
                    ((TextView) _sheet.findViewById(R.id.lblAddress)).setText(address);
                }
            }.execute();
        }
    }
}
