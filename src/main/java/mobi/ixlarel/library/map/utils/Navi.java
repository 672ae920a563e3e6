/*
 * Turns the selected route of a Direction into a list of road-snapped Points for turn-by-turn
 * playback. The constructor snaps the route, marks where steps start and end, gives each point a
 * bearing, adjusts points around each step end, and moves each step's instruction a few points
 * before its turn. A shared cursor, _legCount, then walks the list by hand (forward, backward,
 * nextStep, lastStep) or on a 3-second timer through moving. The Direction must already have a
 * selected route when Navi is built, because the constructor snaps it straight away with blocking
 * Roads calls.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.R;

public class Navi {
    public class Point {
        private LatLng _position;
        private double _bearing;
        private String _instruction;
        private boolean _isStartStep;
        private boolean _isEndStep;

        public LatLng getPosition() { return _position; }
        public double getBearing() { return _bearing; }
        public String getInstruction() {
            // Directions step instructions hold HTML markup, which is stripped before display.
            return _instruction != null ? Utils.stripHtml(_instruction) : null;
        }
        public boolean isStartStep() { return _isStartStep; }
        public boolean isEndStep() { return _isEndStep; }

        public Point(LatLng position) {
            this._position = position;
        }
    }

    public interface NaviListener {
        void onMoving(Point point);
        void onMovingToEnd(Point point);
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * Navi, and the timer runs there.
     */
    Handler handler = new Handler();
    Runnable runnable;

    private boolean _isMoving;

    /**
     * How many points before a turn its instruction is shown.
     */
    private final int INSTRUCTION_GAP_COUNT = 3;
    private List<Point> _points = new ArrayList<>();
    private Direction _direction;

    private int _legCount=0;

    public List<Point> getPoints() {
        return _points;
    }

    /**
     * Moves the instruction of the start step at count back along the list. If more than 3 points
     * separate it from the previous start step, the instruction goes 3 points before it; otherwise
     * it goes on the point right after startPos. The point at count is then cleared. Example:
     * starts at 10 and 20 put the instruction on point 17, and starts at 10 and 12 put it on point
     * 11.
     */
    private void assignInstruction(int count,int startPos,String instruction) {
        int diffPos = count - startPos;

        if(diffPos == 0) {
            _points.get(startPos)._instruction = instruction;
        } else if(diffPos > INSTRUCTION_GAP_COUNT) {
            _points.get(count - INSTRUCTION_GAP_COUNT)._instruction = instruction;
        } else {
            _points.get(startPos+1)._instruction = instruction;
        }

        _points.get(count)._instruction = null;
    }

    private DirectionsStep isStep(LatLng latLng) {
        DirectionsRoute route = _direction.getSelectedRoute();

        // A snapped point counts as a step boundary if it lies within 5 m of a step's start
        // location. The first matching step across all legs is returned.
        double startStepDetectLengthLimit = 5;
        double dist;
        for(DirectionsLeg legs : route.legs) {
            for(DirectionsStep step : legs.steps) {
                dist = SphericalUtil.computeDistanceBetween(latLng,Direction.convertLatLng(step.startLocation));
                if (dist < startStepDetectLengthLimit)
                    return step;
            }
        }

        return null;
    }

    public Point getStartPoint() {
        return _points.get(0);
    }
    public Point getEndPoint() {
        return _points.get(_points.size()-1);
    }

    public boolean isMoving() { return  _isMoving; }
    /**
     * Moves the shared cursor one point and returns that point. Returns null at either end,
     * leaving the cursor unchanged.
     */
    public Point forward() { return  _legCount < _points.size()-1 ? _points.get(++_legCount) : null; }
    public Point backward() { return  _legCount > 0 ? _points.get(--_legCount) : null; }
    /**
     * Advances to the next point that has an instruction. If none is found, the cursor ends on the
     * last point, which is returned. Returns null if the cursor is already at the end.
     */
    public Point nextStep() {
        Point point = null;
        for(int i=_legCount+1;i<_points.size();i++) {
            _legCount = i;
            point = _points.get(i);
            if(point._instruction != null) {
                break;
            }
        }
        return  point;
    }
    public Point lastStep() {
        Point point = null;
        for(int i=_legCount-1;i>=0;i--) {
            _legCount = i;
            point = _points.get(i);
            if(point._instruction != null) {
                break;
            }
        }
        return  point;
    }

    /**
     * Posts the first move at once and then moves one point every 3000 ms. When forward runs out,
     * onMovingToEnd receives null and the timer stops.
     */
    public void moving(NaviListener listener) {
        runnable = new Runnable() {
            @Override
            public void run() {
                Point trackPoint = forward();
                if(trackPoint != null) {
                    listener.onMoving(trackPoint);
                    handler.postDelayed(this,3000L);
                } else {
                    listener.onMovingToEnd(trackPoint);
                    _isMoving = false;
                }
            }
        };

        handler.post(runnable);
        _isMoving = true;
    }
    public void pause() {
        // Removes any pending move. The cursor stays where it is, so calling moving again resumes
        // from that point.
        handler.removeCallbacks(runnable);
        _isMoving = false;
    }

    public void destroy() {
        if(_isMoving) {
            handler.removeCallbacks(runnable);
            _isMoving = false;
        }
    }

    public Navi(Context context,Direction direction) {
        _direction = direction;

        List<LatLng> snaps = direction.getSnapToRoad(_direction.getSelectedRoute().overviewPolyline.getEncodedPath());
        // an end-step point keeps the bearing of the point before it
        double bearing = 0;
        for(int i=0;i<snaps.size();i++) {
            LatLng snap = snaps.get(i);
            Point point = new Point(snap);

            DirectionsStep step = isStep(snap);
            if(step != null) {
                // Step boundaries alternate: a match is a start if it is the first point or
                // follows an end point; otherwise it ends the running step.
                if(i == 0 || _points.get(i - 1)._isEndStep) {
                    point._isStartStep = true;
                    point._instruction = step.htmlInstructions;
                } else {
                    point._isEndStep = true;
                }
            }
            if(i == snaps.size()-1) { point._isEndStep = true; }

            if(!point._isEndStep) {
                // Each point faces the next snapped point. End points keep the bearing of the
                // point before them, since there is no next point within their step.
                bearing = SphericalUtil.computeHeading(snap,snaps.get(i+1));
            }
            point._bearing = bearing;

            _points.add(point);
        }

        // end instruction process.
        for(int i=0;i<_points.size();i++) {
            Point trackPoint = _points.get(i);

            // Keeps a gap of about 20 m before each step end. A previous point closer than 20 m is
            // pushed back to 20 m. A gap over 40 m gets a new point inserted 20 m before the end,
            // facing it. After an insertion, the loop meets the end point again with a 20 m gap,
            // which matches neither case.
            if(trackPoint.isEndStep()) {
                Point previous = _points.get(i-1);
                double distance = SphericalUtil.computeDistanceBetween(previous._position
                        , trackPoint._position);

                double instructionEndDistLimit = 20;
                double heading = SphericalUtil.computeHeading(trackPoint._position,previous._position);
                LatLng newPos = SphericalUtil.computeOffset(trackPoint._position,instructionEndDistLimit,heading);

                if(distance < instructionEndDistLimit) {
                    previous._position = newPos;
                } else if(distance > instructionEndDistLimit*2){
                    trackPoint = new Point(newPos);
                    trackPoint._bearing = SphericalUtil.computeHeading(trackPoint._position,_points.get(i)._position);
                    _points.add(i,trackPoint);
                }
            }
        }

        //instruction process.
        int startPos=0;
        // Starts at 1 because the first point's instruction stays where it is.
        for(int i=1;i<_points.size();i++) {
            Point trackPoint = _points.get(i);
            if(trackPoint.isStartStep()) {
                assignInstruction(i,startPos,trackPoint._instruction);
                startPos = i;
            }
        }
        // The last point always carries the destination text, replacing any instruction left
        // there.
        _points.get(_points.size()-1)._instruction = context.getString(R.string.map_navi_destination_instruction);
    }
}
