/*
 * Looks up nearby places through the Places web service, and fetches single place details and
 * photos through the Play services Places client. The constructor reads the service key from
 * preferences or, if none is cached, once from the Firebase node api_keys. Nearby searches build a
 * URL that QueryPlaces fetches on a background thread, following page tokens and turning each
 * result into a Spot before handing the list to an OnSpotsListener on the UI thread. getPlace and
 * getPhoto go through the GoogleApiClient, which is tied to the activity's lifecycle until destroy
 * is called.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.PlacePhotoResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.map.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Places {
    /**
     * Preference key under which the fetched key is cached, so Firebase is queried only while that
     * cache is empty.
     */
    private final String PREF_KEY_PLACES_API_KEY = "PREF_KEY_PLACES_API_KEY";
    /**
     * Read by both getSpots overloads and by page-token requests when they build a URL, so each
     * request uses whatever value is set at that moment; it stays null until the cache or the
     * Firebase callback fills it.
     */
    String API_KEY = null;

    /**
     * Filled in order with "lat,lng", the radius, a Types id and the key.
     */
    final String URL_STRING = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%s&radius=%s&types=%s&key=%s";
    /**
     * Follow-up pages carry only the page token and the key.
     */
    final String TOKEN_URL_STRING = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=%s&key=%s";

    private FragmentActivity _activity;
    private GoogleApiClient _googleApiClient;


    /**
     * Each constant pairs the service's place type string with a display label; HOSPITAL asks for
     * two types joined by a pipe, which QueryPlaces escapes as %7C, and HOTEL maps to the
     * service's lodging type.
     */
    public enum Types {
        GAS_STATION("gas_station", "Petrol Station"),
        PARKING("parking", "Parking"),
        RESTAURANT("restaurant", "Restaurant"),
        CAFE("cafe", "Cafe"),
        STORE("store", "Store"),
        ATM("atm", "ATM"),
        HOTEL("lodging", "Hotel"),
        HOSPITAL("hospital|doctor", "Hospital"),
        CAR_REPAIR("car_repair", "Car Repair"),
        CAR_WASH("car_wash", "Car Wash");

        private String _id, _text;

        public String id() {
            return _id;
        }

        public String text() {
            return _text;
        }

        Types(String id, String text) {
            _id = id;
            _text = text;
        }

        /**
         * Finds the drawable named after the constant, e.g. CAR_WASH gives
         * ic_places_type_car_wash; getIdentifier returns 0 when no such drawable is packaged.
         */
        public int getDrawableResId(Context context) {
            return context.getResources().getIdentifier("ic_places_type_" + name().toLowerCase(), "drawable", context.getPackageName());
        }
    }


    /**
     * One nearby-search result; rating is 0 when the service gave none, and opened means something
     * only when active is true.
     */
    public class Spot {
        String _placeId, _name;
        LatLng _position;
        boolean _active, _opened, _hasPhoto;
        double _rating;

        public String getPlaceId() {
            return _placeId;
        }

        public String getName() {
            return _name;
        }

        public LatLng getPosition() {
            return _position;
        }

        public boolean hasPhoto() {
            return _hasPhoto;
        }

        public boolean isActive() {
            return _active;
        }

        public boolean isOpened() {
            return _opened;
        }

        public double getRating() {
            return _rating;
        }

        public Spot(String placeId, String name, LatLng position, boolean active, boolean opened, boolean hasPhoto, double rating) {
            _placeId = placeId;
            _name = name;
            _position = position;
            _active = active; //false == can't check if open now
            _opened = opened;
            _hasPhoto = hasPhoto;
            _rating = rating;
        }
    }


    /**
     * The activity serves both as the client's auto-manage owner and, inside QueryPlaces, as the
     * source of the host string resource.
     */
    public Places(FragmentActivity activity) {
        _activity = activity;

        API_KEY = BaseApp.Prefs.getString(PREF_KEY_PLACES_API_KEY, null);

        if (API_KEY == null) {
            // Single read: the listener is removed after the first snapshot, so a key added to
            // Firebase later is picked up only by a new Places instance whose cache is empty.
            FirebaseDatabase.getInstance().getReference("api_keys").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Only the child keyed places is taken; its value is stored both in the
                        // field for this instance and in preferences for later ones.
                        if (child.getKey().equals("places")) {
                            API_KEY = child.getValue().toString();
                            BaseApp.Prefs.edit().putString(PREF_KEY_PLACES_API_KEY, child.getValue().toString()).apply();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // enableAutoManage connects the client when the activity starts and disconnects it when it
        // stops, so getPlace and getPhoto need no manual connect.
        _googleApiClient = new GoogleApiClient
                .Builder(activity)
                .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .build();
    }


    public void getSpots(LatLng position, int radius, Types type, OnSpotsListener listener) {
        // The type id goes into the URL unencoded; its pipe, if any, is escaped later in
        // QueryPlaces. Example: position 1.5,2.5, radius 500 and CAFE give
        // location=1.5,2.5&radius=500&types=cafe.
        String url = String.format(URL_STRING, position.latitude + "," + position.longitude, radius, type.id(), API_KEY);
        new QueryPlaces(listener).execute(url);
    }


    public void getSpots(LatLng position, int radius, String keyword, OnSpotsListener listener) {
        // The free-text keyword is percent-encoded with Uri.encode, so spaces or ampersands in it
        // cannot break the query string; this search uses keyword instead of types.
        String url = String.format("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%s&radius=%s&keyword=%s&key=%s", position.latitude + "," + position.longitude, radius, Uri.encode(keyword), API_KEY);
        new QueryPlaces(listener).execute(url);
    }


    public void getPlace(String placeId, final OnPlaceListener listener) {
        com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(_googleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull PlaceBuffer places) {
                // On failure or an empty buffer the listener is never called.
                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    // freeze makes a copy that outlives the buffer released just below.
                    listener.onPlaceReady(places.get(0).freeze());
                }
                places.release();
            }
        });
    }


    public void getPhoto(String placeId, final OnPhotoListener listener) {
        com.google.android.gms.location.places.Places.GeoDataApi.getPlacePhotos(_googleApiClient, placeId).setResultCallback(new ResultCallback<PlacePhotoMetadataResult>() {
            @Override
            public void onResult(@NonNull PlacePhotoMetadataResult photos) {
                // Only the first photo is fetched, through a second asynchronous call; with no
                // photos or a failed lookup the listener is never called.
                if (photos != null && photos.getStatus().isSuccess()) {
                    PlacePhotoMetadataBuffer photoMetadataBuffer = photos.getPhotoMetadata();

                    if (photoMetadataBuffer.getCount() > 0) {
                        photoMetadataBuffer.get(0).getPhoto(_googleApiClient).setResultCallback(new ResultCallback<PlacePhotoResult>() {
                            @Override
                            public void onResult(@NonNull PlacePhotoResult placePhotoResult) {
                                listener.onPhotoReady(placePhotoResult.getBitmap());
                            }
                        });
                    }
                    photoMetadataBuffer.release();
                }
            }
        });
    }


    /**
     * Detaches the client from the activity lifecycle and disconnects it; after this, getPlace and
     * getPhoto have no connected client.
     */
    public void destroy() {
        _googleApiClient.stopAutoManage(_activity);
        _googleApiClient.disconnect();
    }


    /**
     * Runs one nearby search and follows its page tokens, collecting the Spots of all parsed pages
     * into one list.
     */
    private class QueryPlaces extends AsyncTask<String, Void, List<Spot>> {
        OnSpotsListener listener;

        public QueryPlaces(OnSpotsListener listener) {
            this.listener = listener;
        }

        /**
         * Only the first URL argument is used. pageToken starts null, so an INVALID_REQUEST on the
         * very first request ends the loop instead of retrying.
         */
        @Override
        protected List<Spot> doInBackground(String... uri) {
            List<Spot> result = new ArrayList<>();

            String url = uri[0], pageToken = null;

            try {
                do {
                    // The key is masked before logging.
                    Log.d("jason", url.replaceAll("key=[^&]*", "key=***"));
                    String requested = url;
                    // The host is swapped for the places_api_host string resource before the
                    // request, and any pipe is escaped as %7C.
                    InputStream stream = new URL(url.replace("https://maps.googleapis.com", _activity.getString(R.string.places_api_host)).replace("|", "%7C")).openStream();
                    InputStreamReader reader = new InputStreamReader(stream);
                    BufferedReader bufferReader = new BufferedReader(reader);

                    StringBuilder json = new StringBuilder();
                    int cp; //character read, -1 at end
                    // Reads the whole body one char at a time; the reader decodes with the
                    // platform default charset.
                    while ((cp = bufferReader.read()) != -1) {
                        json.append((char) cp);
                    }
                    bufferReader.close();

                    // a parse error only ends the current page; the loop goes on by the page token this
                    // page named, if any. A status other than OK or INVALID_REQUEST (a token not valid
                    // yet, asked again after a pause) ends it.
                    try {
                        JSONObject jObject = new JSONObject(json.toString());

                        // On OK, pageToken is cleared first so the loop ends on a last page; with
                        // a next_page_token, url moves to the token URL and pageToken is set, e.g.
                        // a first page with a token leads to one more request whose results are
                        // appended to the same list.
                        if (jObject.getString("status").equals("OK")) {
                            pageToken = null;
                            if (jObject.has("next_page_token"))
                                url = String.format(TOKEN_URL_STRING, pageToken = jObject.getString("next_page_token"), API_KEY);

                            JSONArray jArray = jObject.getJSONArray("results");

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject tmp = jArray.getJSONObject(i);
                                JSONObject location = tmp.getJSONObject("geometry").getJSONObject("location");

                                double lat = location.getDouble("lat");
                                double lng = location.getDouble("lng");
                                double rating = 0;

                                LatLng position = new LatLng(lat, lng);
                                String name = tmp.getString("name");
                                String placeId = tmp.getString("place_id");

                                if (tmp.has("rating"))
                                    rating = tmp.getDouble("rating");

                                boolean active = false, opened = false;
                                if (tmp.has("opening_hours")) {
                                    active = true;
                                    opened = tmp.getJSONObject("opening_hours").getBoolean("open_now");
                                }

                                // Only notes that photos exist; getPhoto fetches the image itself.
                                boolean hasPhoto = tmp.has("photos");

                                result.add(new Spot(placeId, name, position, active, opened, hasPhoto, rating));
                            }
                        } else if (jObject.getString("status").equals("INVALID_REQUEST")) {
                            try {
                                // pageToken and url are left as they were, so after the pause the
                                // same token URL is requested again.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            pageToken = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // url differs from requested only when this page's token was read before
                        // the parse error, which lets the loop move on to that next page.
                        if (url.equals(requested))
                            pageToken = null;
                    }
                } while (pageToken != null);
                // Reached once the loop ends, even if no page parsed, giving a possibly empty
                // list.
                return result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A URL or network failure drops any pages already gathered; the listener then
            // receives null.
            return null;
        }

        @Override
        protected void onPostExecute(List<Spot> result) {
            // Runs on the UI thread, so listeners can touch views directly.
            listener.onSpotsReady(result);
        }
    }


    public interface OnSpotsListener {
        void onSpotsReady(List<Spot> spots);
    }


    public interface OnPhotoListener {
        void onPhotoReady(Bitmap bitmap);
    }


    public interface OnPlaceListener {
        void onPlaceReady(Place place);
    }
}
