/*
 * Wraps the Google Maps web services (Directions, Roads, Geocoding) behind one GeoApiContext and
 * draws the fetched routes on a GoogleMap. The constructor builds that context from an API key
 * cached in preferences or, if none is cached, from a one-time Firebase read. getRoute fills
 * _routes and makes the first route _selectedRoute, show draws every route with a distance and
 * duration label, and polyline clicks change the selection. getSnapToRoad samples the selected
 * route, so a route must be fetched before it is called. Each web call blocks on await and catches
 * API, interrupt and I/O errors by printing them, then returns an empty, partial or null result.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.RoadsApi;
import com.google.maps.StandInMapsServices;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.errors.ApiException;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.SnappedPoint;
import com.google.maps.model.TravelMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.map.R;

public class Direction implements GoogleMap.OnPolylineClickListener {
    public static final int POLYLINE_SELECTED_COLOR = Color.BLUE;
    public static final int POLYLINE_ALTERNATIVE_COLOR = Color.GRAY;
    /**
     * Preference key under which the key read from Firebase is cached, so later instances skip the
     * database read.
     */
    private final String PREF_KEY_DIRECTION_API_KEY = "PREF_KEY_DIRECTION_API_KEY";
    Context _context;
    GoogleMap _map;

    GeoApiContext _geoApiContext;
    public GeoApiContext getGeoApiContext() {
        return _geoApiContext;
    }

    /**
     * Starts as an empty array rather than null, so show draws nothing and onPolylineClick loops
     * zero times before any route is fetched.
     */
    DirectionsRoute[] _routes = new DirectionsRoute[0];
    DirectionsRoute _selectedRoute;

    /**
     * Both lists are kept in the same order as _routes: index i holds the polyline and the label
     * of route i, and onPolylineClick relies on that when it swaps labels by index.
     */
    List<Polyline> _polylines = new ArrayList<>();
    List<Marker> _routeInfoMarkers = new ArrayList<>();

    public Direction(Context context) {
        _context = context;

        String key = BaseApp.Prefs.getString(PREF_KEY_DIRECTION_API_KEY,null);
        if(key == null) {
            // Reads the api_keys node once and uses the child named "direction" as the key. It
            // caches that key and builds the context. Until this callback runs, _geoApiContext
            // stays null, so web calls made before then have no context.
            FirebaseDatabase.getInstance().getReference("api_keys").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot litem : dataSnapshot.getChildren()) {
                        if (litem.getKey().equals("direction")) {
                            String direction = litem.getValue().toString();

                            BaseApp.Prefs.edit().putString(PREF_KEY_DIRECTION_API_KEY,direction).apply();
                            _geoApiContext = StandInMapsServices.pointAt(new GeoApiContext().setApiKey(direction), _context.getString(R.string.places_api_host));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            _geoApiContext = StandInMapsServices.pointAt(new GeoApiContext().setApiKey(key), _context.getString(R.string.places_api_host));
        }
    }

    /**
     * Decodes an encoded polyline string into points and hands them to the list overload.
     */
    public List<LatLng> getSnapToRoad(String encodeline) {
        return getSnapToRoad(PolyUtil.decode(encodeline));
    }

    public List<LatLng> getSnapToRoad(List<LatLng> latLngs) {
        final int INTERPOLATE_COUNT = 100; // points per Roads API request
        final int DISTANCE_INTERPOLATE = 40;
        // Samples are taken every 40 m along each step of the selected route, so a route must be
        // selected before this is called.
        List<LatLng> samples = getPositionsByEqualDistance(_selectedRoute,DISTANCE_INTERPOLATE);

        List<List<LatLng>> batches = new ArrayList<>();
        // Splits the samples into requests of at most 100 points, e.g. 250 samples become batches
        // of 100, 100 and 50.
        for(int i=0;i<samples.size();i+=INTERPOLATE_COUNT) {
            batches.add(new ArrayList<>(samples.subList(i, Math.min(samples.size(), i + INTERPOLATE_COUNT))));
        }

        List<LatLng> list = new ArrayList<>();
        // If a batch fails, the points snapped by the earlier batches are still returned and the
        // later batches are skipped.
        try {
            for(List<LatLng> batch : batches) {
                com.google.maps.model.LatLng[] batchPoints = convertLatLng(batch).toArray(new com.google.maps.model.LatLng[batch.size()]);
                // Interpolate is false, so the service only snaps the given points and adds no
                // points between them.
                SnappedPoint[] points = RoadsApi.snapToRoads(_geoApiContext, false, batchPoints).await();
                for (SnappedPoint sp : points) {
                    list.add(convertLatLng(sp.location));
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public DirectionsRoute[] getRoute(LatLng start,LatLng end,boolean alternatives) {
        return getRoute(start,end,alternatives, Locale.ENGLISH);
    }

    /**
     * Clears the previous result first, so a failed request leaves no stale routes or selection
     * behind.
     */
    public DirectionsRoute[] getRoute(LatLng start,LatLng end,boolean alternatives,Locale locale) {
        _routes = new DirectionsRoute[0];
        _selectedRoute = null;
        try {
            // Coordinates are formatted with Locale.US so the decimal separator is always a dot,
            // whatever the device locale.
            DirectionsResult result = DirectionsApi.getDirections(_geoApiContext,
                    String.format(Locale.US,"%f,%f",start.latitude,start.longitude),
                    String.format(Locale.US,"%f,%f",end.latitude,end.longitude))
                    .mode(TravelMode.DRIVING)
                    .alternatives(alternatives)
                    .language(locale.getLanguage())
                    .await();

            // The first route, if any, becomes the selected one. On any API error, no routes are
            // returned and none is selected.
            _routes = result.routes;
            if(_routes.length > 0)
                _selectedRoute = _routes[0];
            return _routes;
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return _routes;
    }

    public List<Polyline> show(GoogleMap map) {
        // Old polylines and labels are removed from the map before redrawing, so repeated calls
        // don't stack routes.
        _map = map;
        _map.setOnPolylineClickListener(this);
        for(Polyline item : _polylines) { item.remove(); }
        _polylines.clear();
        for(Marker item : _routeInfoMarkers) { item.remove(); }
        _routeInfoMarkers.clear();

        // Collects the corners of every route so the camera can frame all of them at once.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(int i=0;i<_routes.length;i++) {
            PolylineOptions opt = new PolylineOptions();
            DirectionsRoute route = _routes[i];
            for (com.google.maps.model.LatLng litem : route.overviewPolyline.decodePath()) {
                opt.add(convertLatLng(litem));
            }
            opt.clickable(true);
            opt.color(i == 0 ? POLYLINE_SELECTED_COLOR : POLYLINE_ALTERNATIVE_COLOR);
            Polyline polyline = _map.addPolyline(opt);
            polyline.setTag(_routes[i]);
            _polylines.add(polyline);

            // Places each route's label at a different fraction of its first leg, so labels of
            // overlapping routes don't sit on top of each other. For a 2000 m leg, route 0 gets
            // 1000 m, route 1 gets 500 m, and every later route gets (2000/4)*3 = 1500 m.
            long ratio = (route.legs[0].distance.inMeters / 4) * 3;
            if(i == 0) {
                ratio = route.legs[0].distance.inMeters / 2;
            } else if(i == 1) {
                ratio = route.legs[0].distance.inMeters / 4;
            }

            // Finds the point that lies the chosen distance along the route's overview path, where
            // its label is drawn.
            Location location = MapUtils.getPositionToDestinationByDistance(route.overviewPolyline.getEncodedPath(), ratio);
            String info = String.format("%s\n%s",route.legs[0].distance.humanReadable,route.legs[0].duration.humanReadable);

            Marker marker = MapUtils.addCustomMarker(_context, map, new com.google.android.gms.maps.model.LatLng(location.getLatitude(),location.getLongitude())
                    , info
                    , 0
                    , 0
                    , i == 0 ? IconGenerator.STYLE_ORANGE : IconGenerator.STYLE_DEFAULT);
            marker.setTag(info);
            _routeInfoMarkers.add(marker);

            // Both bounds corners are added so that the whole route lies inside the framed area.
            builder.include(convertLatLng(route.bounds.northeast));
            builder.include(convertLatLng(route.bounds.southwest));
        }
        // With no route there is nothing to raise or frame. The first route is the selected one,
        // so it is drawn on top.
        if(!_polylines.isEmpty()) {
            _polylines.get(0).setZIndex(100);
            // Zero padding, so the routes can touch the map edges.
            _map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        }

        return _polylines;
    }

    public DirectionsRoute getSelectedRoute() {
        return _selectedRoute;
    }

    /**
     * Sums the length of all legs, e.g. legs of 1200 m and 800 m give 2000 m.
     */
    public static long getDistance(DirectionsRoute route) {
        long m = 0;
        for(DirectionsLeg litem : route.legs) {
            m += litem.distance.inMeters;
        }
        return m;
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        for(Polyline litem : _polylines) {
            litem.setZIndex(0);
            litem.setColor(POLYLINE_ALTERNATIVE_COLOR);
        }
        polyline.setZIndex(100);
        polyline.setColor(POLYLINE_SELECTED_COLOR);
        _selectedRoute = (DirectionsRoute) polyline.getTag();

        // Each label is redrawn at its old position with a style that matches the new selection.
        // remove(i) and add(i, …) keep the list aligned with _routes by index.
        for(int i=0;i<_routes.length;i++) {
            String info = String.format("%s\n%s",_routes[i].legs[0].distance.humanReadable,_routes[i].legs[0].duration.humanReadable);

            Marker marker = _routeInfoMarkers.remove(i);

            _routeInfoMarkers.add(i, MapUtils.addCustomMarker(_context, _map, marker.getPosition()
                    , info
                    , 0
                    , 0
                    , _routes[i].equals(_selectedRoute) ? IconGenerator.STYLE_ORANGE : IconGenerator.STYLE_DEFAULT));
            marker.remove();
        }
    }

    /**
     * Converts from the web-services LatLng type to the Android maps LatLng type. The list
     * overload below converts the other way.
     */
    public static LatLng convertLatLng(com.google.maps.model.LatLng ll) {
        return new LatLng(ll.lat,ll.lng);
    }
    public static List<com.google.maps.model.LatLng> convertLatLng(List<LatLng> lls) {
        List<com.google.maps.model.LatLng> ll = new ArrayList<>();
        for(LatLng litem : lls) {
            ll.add(new com.google.maps.model.LatLng(litem.latitude,litem.longitude));
        }
        return ll;
    }

    /**
     * Concatenates the equally spaced samples of every step of every leg, in route order.
     */
    public static List<LatLng> getPositionsByEqualDistance(DirectionsRoute route,int equalDistanceM) {
        List<LatLng> list = new ArrayList<>();
        for(DirectionsLeg legs : route.legs) {
            for(int i=0;i<legs.steps.length;i++) {
                list.addAll(MapUtils.getPositionsByEqualDistance(legs.steps[i].polyline.getEncodedPath(),equalDistanceM));
            }
        }
        return list;
    }

    /**
     * Result of getRoadPosition: a point on the road and the driving heading there, in degrees
     * from north.
     */
    public class RoadPosition {
        public LatLng position;
        public float bearing;
    }
    public interface OnRoadPositionListener {
        public void onReady(RoadPosition rp);
    }
    /**
     * Asks for a driving route from the position to a point 1000 m due north. The route's first
     * point gives the nearby road point, and its first segment gives the heading. The call is
     * synchronous, so the listener runs on the calling thread. The listener is only called when
     * the route has at least two points, never on error.
     */
    public void getRoadPosition(LatLng position,OnRoadPositionListener listener) {
        RoadPosition rp = new RoadPosition();
        LatLng tempPos = SphericalUtil.computeOffset(position,1000,0);

        try {
            DirectionsResult result = DirectionsApi.getDirections(_geoApiContext,
                    String.format(Locale.US,"%f,%f",position.latitude,position.longitude),
                    String.format(Locale.US,"%f,%f",tempPos.latitude,tempPos.longitude))
                    .mode(TravelMode.DRIVING)
                    .alternatives(false)
                    .await();

            if(result.routes.length > 0 && result.routes[0] != null) {
                List<com.google.maps.model.LatLng> list = result.routes[0].overviewPolyline.decodePath();
                if(list.size() > 1) {
                    rp.position = convertLatLng(list.get(0));

                    float bearing = (float)SphericalUtil.computeHeading(convertLatLng(list.get(0)),convertLatLng(list.get(1)));
                    // computeHeading returns a value from -180 to 180, which is shifted to 0–360,
                    // e.g. -90 becomes 270.
                    rp.bearing = bearing < 0 ? bearing+360 : bearing;

                    if(listener != null) {
                        listener.onReady(rp);
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes the point and returns the address component typed "country". Returns null
     * if no result has one or if the request fails.
     */
    public AddressComponent getCountry(double lat,double lng) {
        AddressComponent countryAddress = null;

        try {
            com.google.maps.model.LatLng latLng = new com.google.maps.model.LatLng(lat,lng);

            GeocodingResult[] geocodingResults = GeocodingApi.reverseGeocode(_geoApiContext,latLng).await();
            for(GeocodingResult item : geocodingResults) {
                for(AddressComponent aitem : item.addressComponents) {
                    for(AddressComponentType type : aitem.types) {
                        if(type.toString().equals("country")) {
                            countryAddress = aitem;
                            // Only leaves the type loop, so scanning goes on and a later result's
                            // country component replaces an earlier one.
                            break;
                        }
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return countryAddress;
    }
}
