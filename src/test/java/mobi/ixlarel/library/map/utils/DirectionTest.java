/*
 * Tests Direction and Navi against the test server's routing data. direction() builds a Direction
 * and waits until its GeoApiContext exists. routes() fetches two routes between FROM and TO, draws
 * them on a map, selects the second by tapping, then checks road snapping, road position, the
 * country lookup and a destination with no route. navi() steps through the turn points of the same
 * route, moves back and forth, then lets a timed walk run through to the end.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.DirectionsRoute;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.map.MapTestSupport;
import mobi.ixlarel.library.map.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DirectionTest extends MapTestSupport {
    static final LatLng FROM = new LatLng(45.5232, -122.6838), TO = new LatLng(45.5138, -122.6752);
    // on an island road that joins no other
    static final LatLng ISLAND = new LatLng(45.488, -122.665);
    private GoogleMap _map;

    // the first one reads the key from the database, later ones take it from the preferences
    static Direction direction(Context context) {
        Direction direction = new Direction(context);
        // The result of waitFor is ignored, so a context that never appears shows up later as a
        // failing call.
        TestSupport.waitFor(() -> direction.getGeoApiContext() != null);
        return direction;
    }

    @Test
    public void routes() throws Exception {
        // coordinates go out with a decimal point whatever the language
        Locale.setDefault(Locale.GERMANY);
        SupportMapFragment fragment = open(main(), new SupportMapFragment());
        // The map arrives through a callback on the main looper, so settle() runs before _map is
        // used.
        fragment.getMapAsync(map -> _map = map);
        settle();
        View view = fragment.getView();
        Direction direction = direction(view.getContext());

        DirectionsRoute[] routes = direction.getRoute(FROM, TO, true);
        assertEquals(2, routes.length);
        List<Polyline> lines = direction.show(_map);
        settle();
        // The first line starts out on top at z-index 100; after the second route is selected, its
        // line must take z-index 100.
        assertEquals(100, lines.get(0).getZIndex(), 0);
        // The rectangle is one pixel larger on every side, so points lying on the screen edge
        // still count as shown.
        Rect onScreen = new Rect(-1, -1, view.getWidth() + 1, view.getHeight() + 1);
        for (int i = 0; i < 2; i++) {
            // Each route's info marker must lie within 1 m of its own polyline.
            assertTrue(PolyUtil.isLocationOnPath(direction._routeInfoMarkers.get(i).getPosition(), lines.get(i).getPoints(), false, 1));
            for (LatLng point : lines.get(i).getPoints())
                assertTrue(onScreen.contains(_map.getProjection().toScreenLocation(point).x, _map.getProjection().toScreenLocation(point).y));
        }

        // Only points of the second route more than 60 m from the first are tapped, so no tap can
        // hit the first line and the selection must move to routes[1].
        for (LatLng point : lines.get(1).getPoints())
            if (!PolyUtil.isLocationOnPath(point, lines.get(0).getPoints(), false, 60))
                touch(view, _map.getProjection().toScreenLocation(point), 0);
        assertSame(routes[1], direction.getSelectedRoute());
        assertEquals(100, lines.get(1).getZIndex(), 0);

        List<LatLng> snapped = direction.getSnapToRoad(routes[1].overviewPolyline.getEncodedPath());
        // Snapping the second route's overview must give as many points as cutting that route at a
        // distance of 40, and each snapped point lies within 1 m of its line.
        assertEquals(Direction.getPositionsByEqualDistance(routes[1], 40).size(), snapped.size());
        for (LatLng point : snapped)
            assertTrue(PolyUtil.isLocationOnPath(point, lines.get(1).getPoints(), false, 1));

        Direction.RoadPosition[] road = new Direction.RoadPosition[1];
        // road[0] is read right after the call, so the callback must have run by the time
        // getRoadPosition returns.
        direction.getRoadPosition(new LatLng(45.516, -122.680), position -> road[0] = position);
        assertEquals(0, road[0].bearing, 0.5);
        AddressComponent country = direction.getCountry(45.52, -122.68);
        assertEquals("United States", country.longName);
        assertEquals("US", country.shortName);

        // A destination with no route gives an empty array, clears the selection, and show() then
        // leaves no markers on the map.
        assertEquals(0, direction.getRoute(FROM, ISLAND, true).length);
        assertNull(direction.getSelectedRoute());
        direction.show(_map);
        Field markers = GoogleMap.class.getDeclaredField("_markers");
        markers.setAccessible(true);
        assertEquals(0, ((List<?>) markers.get(_map)).size());
    }

    @Test
    public void navi() {
        Context app = RuntimeEnvironment.getApplication();
        direction(app);
        // The first Direction has already loaded the key, so this one is used without waiting.
        Direction direction = new Direction(app);
        direction.getRoute(FROM, TO, true);
        Navi navi = new Navi(app, direction);
        List<Navi.Point> points = navi.getPoints();
        assertEquals("Head east on W Burnside St", navi.getStartPoint().getInstruction());
        // nextStep() jumps to the next turn. points also holds the points in between: the third
        // point after the right turn starts a step, and the one after that heads due south or
        // north.
        Navi.Point turn = navi.nextStep();
        int at = points.indexOf(turn);
        assertEquals("Turn right onto SW Broadway", turn.getInstruction());
        assertTrue(points.get(at + 3).isStartStep());
        assertEquals(180, Math.abs(points.get(at + 4).getBearing()), 0.01);
        turn = navi.nextStep();
        assertEquals("Turn left onto SW Jefferson St", turn.getInstruction());
        // After the last turn, nextStep() returns the end point and then null. lastStep() returns
        // the last turn, and backward() and forward() move one point either way.
        assertSame(navi.getEndPoint(), navi.nextStep());
        assertEquals(app.getString(R.string.map_navi_destination_instruction), navi.getEndPoint().getInstruction());
        assertNull(navi.nextStep());
        assertSame(turn, navi.lastStep());
        assertSame(points.get(points.indexOf(turn) - 1), navi.backward());
        assertSame(turn, navi.forward());

        List<Navi.Point> passed = new ArrayList<>();
        // moving() must pass every point after the last turn, in order; five minutes of looper
        // time let it reach the end, and its final call passes null.
        navi.moving(new Navi.NaviListener() {
            public void onMoving(Navi.Point point) { passed.add(point); }
            public void onMovingToEnd(Navi.Point point) { passed.add(point); }
        });
        assertTrue(navi.isMoving());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(navi.isMoving());
        assertEquals(points.subList(points.indexOf(turn) + 1, points.size()), passed.subList(0, passed.size() - 1));
        assertNull(passed.get(passed.size() - 1));
    }
}
