/*
 * Stand-in for Google Play services' Awareness fence client, with the device's side of it. The
 * registered fences and their PendingIntents live as long as the application (the process).
 * setDetectedActivity stands for the device's activity recognition: each fence whose state the new
 * activity changes gets that state sent through its PendingIntent, in the form FenceState.extract
 * reads; a fence registered once an activity is known gets its first state at once.
 */
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class FenceClient {
    private static final int ACTIVITY_UNKNOWN = -1;

    private static Context _application;
    private static Map<String, Registration> _fences = new LinkedHashMap<>();
    private static int _activityType = ACTIVITY_UNKNOWN;

    private static class Registration {
        AwarenessFence fence;
        PendingIntent pendingIntent;
        int state = FenceState.UNKNOWN;
    }

    private Context _context;

    FenceClient(Context context) {
        _context = context.getApplicationContext();
        if (_application != _context) {
            _application = _context;
            _fences.clear();
            _activityType = ACTIVITY_UNKNOWN;
        }
    }

    /**
     * Removals first, then additions; adding a key again replaces its fence.
     */
    public Task<Void> updateFences(FenceUpdateRequest request) {
        for (String key : request.RemovedKeys) {
            _fences.remove(key);
        }
        for (String key : request.Fences.keySet()) {
            Registration registration = new Registration();
            registration.fence = request.Fences.get(key);
            registration.pendingIntent = request.PendingIntents.get(key);
            _fences.put(key, registration);
        }
        sendStates(_context);
        return Tasks.forResult(null);
    }

    public Task<FenceQueryResponse> queryFences(FenceQueryRequest request) {
        return Tasks.forResult(new FenceQueryResponse(new FenceStateMap(new HashSet<>(_fences.keySet()))));
    }

    /**
     * The device's side: the user's detected activity is now activityType (a DetectedActivityFence
     * constant).
     */
    public static void setDetectedActivity(Context context, int activityType) {
        _activityType = activityType;
        sendStates(context);
    }

    private static void sendStates(Context context) {
        if (_activityType == ACTIVITY_UNKNOWN) {
            return;
        }
        for (Map.Entry<String, Registration> entry : _fences.entrySet()) {
            Registration registration = entry.getValue();
            int state = registration.fence.isTrue(_activityType) ? FenceState.TRUE : FenceState.FALSE;
            if (state != registration.state) {
                registration.state = state;
                Intent intent = new Intent()
                        .putExtra(FenceState.EXTRA_FENCE_KEY, entry.getKey())
                        .putExtra(FenceState.EXTRA_CURRENT_STATE, state);
                try {
                    registration.pendingIntent.send(context, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
