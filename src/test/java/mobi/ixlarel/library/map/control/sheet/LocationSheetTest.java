package mobi.ixlarel.library.map.control.sheet;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.map.MapTestSupport;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;

import static org.junit.Assert.*;

@Config(shadows = LocationSheetTest.FedGeocoder.class)
public class LocationSheetTest extends MapTestSupport {
    static final LatLng SPOT = new LatLng(45.518914, -122.679541);

    @Implements(Geocoder.class)
    public static class FedGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "701 SW 6th Ave, Portland");
            address.setCountryName("United States");
            return new LatLng(latitude, longitude).equals(SPOT) ? Collections.singletonList(address) : null;
        }
    }

    public static class MarkerPage extends BaseMap {
        LocationSheet _sheet;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            _sheet = new LocationSheet(this, inflater, view);
            return view;
        }

        @Override
        protected void OnMapLoaded() {
            super.OnMapLoaded();
            _clusterManager.addItem(new ClusterMarker(getContext(), SPOT));
            _clusterManager.cluster();
        }

        @Override
        protected boolean OnMarkerClick(ClusterMarker marker) {
            _sheet.show(_map, marker, _padding);
            return true;
        }

        void tap() {
            touch(_mapFragment.getView(), _map.getProjection().toScreenLocation(SPOT), 0);
        }
    }

    @Test
    public void location() {
        MarkerPage page = open(main(), new MarkerPage());
        page.tap();
        View sheet = page.getView();
        assertFalse(page._sheet.isHidden());
        assertEquals("45.518914", ((TextView) sheet.findViewById(R.id.lblLatitude)).getText().toString());
        assertEquals("-122.679541", ((TextView) sheet.findViewById(R.id.lblLongitude)).getText().toString());
        TextView address = sheet.findViewById(R.id.lblAddress);
        assertTrue(TestSupport.waitFor(() -> address.getText().length() > 0));
        assertEquals("701 SW 6th Ave, Portland\nUnited States", address.getText().toString());
    }
}
