/*
 * Stand-in for Google's map web services: Places nearby search, place details and photos,
 * Directions, Roads snapToRoads and reverse Geocoding, served by StandInServer. Every answer is
 * computed from the request and the places, roads and regions of stubs/data/places.json; place
 * photos are the PNG files in stubs/data/photos/. API keys are not checked.
 */
package standin;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the paths of Google's map web services on the stand-in server.
 */
public class MapsWebService {
    private static final File DATA = new File("stubs/data");
    /**
     * Pages hold five places here, while Google's nearby search returns up to 20 per page.
     */
    private static final int PAGE_SIZE = 5;
    // durations are the distance driven at 36 km/h
    private static final double METERS_PER_SECOND = 10;
    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private static JSONObject _data;

    private interface Service {
        JSONObject answer(Map<String, String> query) throws IOException, JSONException;
    }

    public static void register(HttpServer server) {
        serve(server, "/maps/api/place/nearbysearch/json", MapsWebService::nearbySearch);
        serve(server, "/maps/api/place/details/json", MapsWebService::details);
        serve(server, "/maps/api/directions/json", MapsWebService::directions);
        serve(server, "/maps/api/geocode/json", MapsWebService::reverseGeocode);
        serve(server, "/v1/snapToRoads", MapsWebService::snapToRoads);
        // Sends the PNG itself and ignores maxwidth and maxheight, unlike the Places photo
        // service, which requires one of them and answers with a redirect to the scaled image.
        server.createContext("/maps/api/place/photo", exchange -> {
            String reference = query(exchange.getRequestURI().getRawQuery()).get("photoreference");
            for (JSONObject place : places()) {
                JSONArray photos = place.optJSONArray("photos");
                for (int i = 0; photos != null && i < photos.length(); i++) {
                    if (photos.optJSONObject(i).optString("photo_reference").equals(reference)) {
                        send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, "photos/" + reference + ".png").toPath()));
                        return;
                    }
                }
            }
            send(exchange, 404, "text/plain", "unknown photo reference".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void serve(HttpServer server, String path, Service service) {
        server.createContext(path, exchange -> {
            try {
                byte[] body = service.answer(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=UTF-8", body);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static synchronized JSONObject data() throws IOException {
        if (_data == null) {
            try {
                _data = new JSONObject(new String(Files.readAllBytes(new File(DATA, "places.json").toPath()), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return _data;
    }

    private static List<JSONObject> places() throws IOException {
        List<JSONObject> places = new ArrayList<>();
        JSONArray array = data().optJSONArray("places");
        for (int i = 0; i < array.length(); i++)
            places.add(array.optJSONObject(i));
        return places;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static LatLng latLng(String text) {
        String[] parts = text.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    private static LatLng latLng(JSONObject location) {
        return new LatLng(location.optDouble("lat"), location.optDouble("lng"));
    }

    private static JSONObject location(LatLng position) throws JSONException {
        return new JSONObject().put("lat", position.latitude).put("lng", position.longitude);
    }

    private static double distance(LatLng center, JSONObject place) {
        return SphericalUtil.computeDistanceBetween(center, latLng(place.optJSONObject("geometry").optJSONObject("location")));
    }

    /**
     * The places of the requested types ("a|b" asks for either) or keyword within radius of
     * location, nearest first, a page at a time. The next page token carries the query itself
     * with the offset of that page.
     */
    private static JSONObject nearbySearch(Map<String, String> query) throws IOException, JSONException {
        // A token works at once here and pages run on to the last match, while Google's token
        // takes a short time to become valid and its search stops at 60 places over three pages.
        if (query.containsKey("pagetoken")) {
            try {
                query = query(new String(Base64.getUrlDecoder().decode(query.get("pagetoken")), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                query = new HashMap<>();
            }
        }
        // Location and radius are both required and results are always ranked by distance, while
        // Google ranks by prominence by default and takes rankby=distance without a radius.
        if (!query.containsKey("location") || !query.containsKey("radius"))
            return status("INVALID_REQUEST");

        LatLng center = latLng(query.get("location"));
        double radius = Double.parseDouble(query.get("radius"));
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.US);
        Set<String> types = new HashSet<>(Arrays.asList(query.getOrDefault("types", "").split("\\|")));
        types.remove("");

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : places()) {
            JSONArray placeTypes = place.optJSONArray("types");
            String text = place.optString("name");
            boolean typeMatches = types.isEmpty();
            for (int i = 0; i < placeTypes.length(); i++) {
                text += " " + placeTypes.optString(i);
                typeMatches |= types.contains(placeTypes.optString(i));
            }
            if (typeMatches && text.toLowerCase(Locale.US).contains(keyword) && distance(center, place) <= radius)
                found.add(place);
        }
        if (found.isEmpty())
            return status("ZERO_RESULTS").put("results", new JSONArray());
        found.sort(Comparator.comparingDouble(place -> distance(center, place)));

        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JSONObject answer = status("OK").put("results", new JSONArray(found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE_SIZE, found.size()))));
        if (offset + PAGE_SIZE < found.size()) {
            query.remove("key");
            query.put("offset", String.valueOf(offset + PAGE_SIZE));
            StringBuilder token = new StringBuilder();
            for (Map.Entry<String, String> entry : query.entrySet())
                token.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            answer.put("next_page_token", Base64.getUrlEncoder().withoutPadding().encodeToString(token.substring(1).getBytes(StandardCharsets.UTF_8)));
        }
        return answer;
    }

    private static JSONObject details(Map<String, String> query) throws IOException, JSONException {
        // Returns every stored field of the place and ignores the fields parameter, which Google
        // uses to limit what a details answer holds.
        String placeId = query.get("placeid");
        if (placeId == null)
            return status("INVALID_REQUEST");
        for (JSONObject place : places()) {
            if (place.optString("place_id").equals(placeId))
                return status("OK").put("result", place);
        }
        return status("NOT_FOUND");
    }

    /**
     * The regions of the data whose bounds hold latlng, in data order (city before state).
     */
    private static JSONObject reverseGeocode(Map<String, String> query) throws IOException, JSONException {
        // The result_type and location_type parameters are ignored here, while Google's reverse
        // geocoding uses them to filter its results.
        if (!query.containsKey("latlng"))
            return status("INVALID_REQUEST");
        LatLng point = latLng(query.get("latlng"));
        JSONArray regions = data().optJSONArray("regions"), results = new JSONArray();
        for (int i = 0; i < regions.length(); i++) {
            JSONObject bounds = regions.optJSONObject(i).optJSONObject("geometry").optJSONObject("bounds");
            LatLng northeast = latLng(bounds.optJSONObject("northeast")), southwest = latLng(bounds.optJSONObject("southwest"));
            if (point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                    && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude)
                results.put(regions.optJSONObject(i));
        }
        return status(results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    /**
     * Each point of path moved onto the nearest segment of the data's roads.
     */
    private static JSONObject snapToRoads(Map<String, String> query) throws IOException, JSONException {
        List<Segment> segments = segments();
        // Each point is snapped on its own to the nearest segment, and no placeId or interpolated
        // point is returned, unlike the Roads API, which fits the whole path, gives each snapped
        // point a placeId and adds points when interpolate is true.
        String[] path = query.get("path").split("\\|");
        JSONArray snapped = new JSONArray();
        for (int i = 0; i < path.length; i++) {
            LatLng point = latLng(path[i]), onRoad = nearest(point, segments).project(point);
            snapped.put(new JSONObject()
                    .put("location", new JSONObject().put("latitude", onRoad.latitude).put("longitude", onRoad.longitude))
                    .put("originalIndex", i));
        }
        return new JSONObject().put("snappedPoints", snapped);
    }

    /**
     * The shortest way along the data's roads between the road points nearest origin and
     * destination; with alternatives, also the shortest way once the first one's segments weigh
     * three times their length, when it differs. Each route has one leg, a step for each road.
     */
    private static JSONObject directions(Map<String, String> query) throws IOException, JSONException {
        // Origin and destination must be "lat,lng" text here, while Google also takes addresses
        // and place IDs; mode, waypoints and avoid are ignored, so every route follows the roads
        // of the data.
        if (!query.containsKey("origin") || !query.containsKey("destination"))
            return status("INVALID_REQUEST");
        List<Segment> segments = segments();
        LatLng start = split(latLng(query.get("origin")), segments), end = split(latLng(query.get("destination")), segments);

        JSONArray routes = new JSONArray();
        List<Segment> path = shortestPath(start, end, segments);
        if (path == null)
            return status("ZERO_RESULTS").put("routes", routes);
        routes.put(route(start, path));
        // At most two routes come back here, while Google may return more when alternatives is
        // true.
        if ("true".equals(query.get("alternatives"))) {
            for (Segment segment : path)
                segment.weight *= 3;
            JSONObject alternative = route(start, shortestPath(start, end, segments));
            if (!alternative.toString().equals(routes.getJSONObject(0).toString()))
                routes.put(alternative);
        }
        return status("OK").put("routes", routes);
    }

    private static JSONObject route(LatLng start, List<Segment> path) throws JSONException {
        // the path as points, dropping those that repeat the one before; roads.get(i) runs from
        // points.get(i) to points.get(i + 1)
        List<LatLng> points = new ArrayList<>();
        List<String> roads = new ArrayList<>();
        points.add(start);
        LatLng at = start;
        for (Segment segment : path) {
            at = segment.from.equals(at) ? segment.to : segment.from;
            if (SphericalUtil.computeDistanceBetween(points.get(points.size() - 1), at) >= 1) {
                points.add(at);
                roads.add(segment.road);
            }
        }

        JSONArray steps = new JSONArray();
        for (int first = 0, i = 1; i <= roads.size(); i++) {
            if (i < roads.size() && roads.get(i).equals(roads.get(first)))
                continue;
            double heading = SphericalUtil.computeHeading(points.get(first), points.get(first + 1));
            // Steps here carry only an instruction, with none of the maneuver or travel_mode
            // fields that Google's Directions steps include.
            String instruction = String.format("Head <b>%s</b> on <b>%s</b>", COMPASS[(int) Math.round((heading + 360) / 45) % 8], roads.get(first));
            if (first > 0) {
                double turn = (heading - SphericalUtil.computeHeading(points.get(first - 1), points.get(first)) + 540) % 360 - 180;
                instruction = turn > 30 ? "Turn <b>right</b> onto <b>" + roads.get(first) + "</b>"
                        : turn < -30 ? "Turn <b>left</b> onto <b>" + roads.get(first) + "</b>"
                        : "Continue onto <b>" + roads.get(first) + "</b>";
            }
            List<LatLng> stepPoints = points.subList(first, i + 1);
            steps.put(span(stepPoints)
                    .put("html_instructions", instruction)
                    .put("polyline", new JSONObject().put("points", PolyUtil.encode(stepPoints))));
            first = i;
        }

        LatLng southwest = start, northeast = start;
        for (LatLng point : points) {
            southwest = new LatLng(Math.min(southwest.latitude, point.latitude), Math.min(southwest.longitude, point.longitude));
            northeast = new LatLng(Math.max(northeast.latitude, point.latitude), Math.max(northeast.longitude, point.longitude));
        }
        return new JSONObject()
                .put("legs", new JSONArray().put(span(points).put("steps", steps)))
                .put("overview_polyline", new JSONObject().put("points", PolyUtil.encode(points)))
                .put("bounds", new JSONObject().put("northeast", location(northeast)).put("southwest", location(southwest)));
    }

    /**
     * Distance, duration and the end locations of a leg or step along points.
     */
    private static JSONObject span(List<LatLng> points) throws JSONException {
        long meters = Math.round(SphericalUtil.computeLength(points));
        long seconds = Math.round(meters / METERS_PER_SECOND), minutes = Math.max(1, Math.round(seconds / 60.0));
        // Distance text is always metric here, while Google switches to miles and feet when
        // units=imperial is asked for.
        return new JSONObject()
                .put("distance", new JSONObject().put("value", meters)
                        .put("text", meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0)))
                .put("duration", new JSONObject().put("value", seconds).put("text", minutes + (minutes == 1 ? " min" : " mins")))
                .put("start_location", location(points.get(0)))
                .put("end_location", location(points.get(points.size() - 1)));
    }

    /**
     * Dijkstra over the segments' end points; null when end can't be reached.
     */
    private static List<Segment> shortestPath(LatLng start, LatLng end, List<Segment> segments) {
        Map<LatLng, Double> distance = new HashMap<>();
        Map<LatLng, Segment> via = new HashMap<>();
        Set<LatLng> done = new HashSet<>();
        distance.put(start, 0.0);
        while (!done.contains(end)) {
            LatLng node = null;
            for (LatLng candidate : distance.keySet()) {
                if (!done.contains(candidate) && (node == null || distance.get(candidate) < distance.get(node)))
                    node = candidate;
            }
            if (node == null)
                return null;
            done.add(node);
            for (Segment segment : segments) {
                LatLng next = segment.from.equals(node) ? segment.to : segment.to.equals(node) ? segment.from : null;
                if (next != null && distance.get(node) + segment.weight < distance.getOrDefault(next, Double.MAX_VALUE)) {
                    distance.put(next, distance.get(node) + segment.weight);
                    via.put(next, segment);
                }
            }
        }
        LinkedList<Segment> path = new LinkedList<>();
        for (LatLng node = end; !node.equals(start); node = path.getFirst().from.equals(node) ? path.getFirst().to : path.getFirst().from)
            path.addFirst(via.get(node));
        return path;
    }

    private static List<Segment> segments() throws IOException {
        List<Segment> segments = new ArrayList<>();
        JSONArray roads = data().optJSONArray("roads");
        for (int i = 0; i < roads.length(); i++) {
            JSONArray points = roads.optJSONObject(i).optJSONArray("points");
            for (int j = 1; j < points.length(); j++) {
                segments.add(new Segment(new LatLng(points.optJSONArray(j - 1).optDouble(0), points.optJSONArray(j - 1).optDouble(1)),
                        new LatLng(points.optJSONArray(j).optDouble(0), points.optJSONArray(j).optDouble(1)),
                        roads.optJSONObject(i).optString("name")));
            }
        }
        return segments;
    }

    /**
     * Splits the segment nearest to point where point projects onto it, and returns that place.
     */
    private static LatLng split(LatLng point, List<Segment> segments) {
        Segment nearest = nearest(point, segments);
        LatLng onRoad = nearest.project(point);
        segments.remove(nearest);
        segments.add(new Segment(nearest.from, onRoad, nearest.road));
        segments.add(new Segment(onRoad, nearest.to, nearest.road));
        return onRoad;
    }

    private static Segment nearest(LatLng point, List<Segment> segments) {
        Segment nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Segment segment : segments) {
            double distance = SphericalUtil.computeDistanceBetween(point, segment.project(point));
            if (distance < nearestDistance) {
                nearest = segment;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * A straight piece of a named road; weight is its length in metres.
     */
    private static class Segment {
        final LatLng from, to;
        final String road;
        double weight;

        Segment(LatLng from, LatLng to, String road) {
            this.from = from;
            this.to = to;
            this.road = road;
            weight = SphericalUtil.computeDistanceBetween(from, to);
        }

        /**
         * The point of this segment nearest to point, on a local flat projection.
         */
        LatLng project(LatLng point) {
            double scale = Math.cos(Math.toRadians(point.latitude));
            double dx = (to.longitude - from.longitude) * scale, dy = to.latitude - from.latitude;
            double lengthSquared = dx * dx + dy * dy;
            double t = lengthSquared == 0 ? 0 : ((point.longitude - from.longitude) * scale * dx + (point.latitude - from.latitude) * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            return new LatLng(from.latitude + t * (to.latitude - from.latitude), from.longitude + t * (to.longitude - from.longitude));
        }
    }
}
