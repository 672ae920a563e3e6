/*
 * Stand-in for the device's geocoder (android.location.Geocoder), which under Robolectric answers
 * nothing: a shadow registered for every Robolectric run (src/test/resources/robolectric.properties)
 * that asks the stand-in server's reverse geocoding at the host that the setting places_api_host
 * names. A result's formatted address is line 0 and its country component the country name; no
 * result gives an empty list.
 */
package standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String host = context.getString(context.getResources().getIdentifier("places_api_host", "string", context.getPackageName()));
        List<Address> addresses = new ArrayList<>();
        try (InputStream stream = new URL(host + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude).openStream()) {
            JSONArray results = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, results.getJSONObject(i).getString("formatted_address"));
                JSONArray components = results.getJSONObject(i).getJSONArray("address_components");
                for (int j = 0; j < components.length(); j++) {
                    if (components.getJSONObject(j).getJSONArray("types").toString().contains("\"country\""))
                        address.setCountryName(components.getJSONObject(j).getString("long_name"));
                }
                addresses.add(address);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return addresses;
    }
}
