/*
 * Wraps the Google Awareness fence API as a process-wide singleton that registers and removes
 * fences and passes a driving state on to listeners. init must run before get, which otherwise
 * throws, and each call to init replaces the instance. Every fence is registered with one
 * broadcast PendingIntent aimed at AwareReceiver, so state changes for all keys arrive there. The
 * single-key and bulk add and remove methods each send one FenceUpdateRequest per call.
 * clearFences first queries every registered key and then removes them in a second request, and
 * setDrivingMode pushes a boolean to each listener in the order they were added.
 */
package mobi.ixlarel.library.aware;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.ixlarel.library.core.utils.Utils;

public class Aware {
    /**
     * Fixed key shared by startDrivingDetection and stopDrivingDetection, so stopping removes the
     * fence that starting added.
     */
    public static final String KEY_DRIVING_FENCE = "KEY_DRIVING_FENCE";

    private Context _context;
    private FenceClient _fenceClient;
    private PendingIntent _pendingIntent;

    private List<OnDrivingListener> _onDrivingListeners = new ArrayList<>();

    /**
     * Private, so instances come only from init; the fence client and pending intent are built
     * once here and reused by every request.
     */
    private Aware(Context context) {
        _context = context;
        _fenceClient = Awareness.getFenceClient(context);

        Intent intent = new Intent(_context, AwareReceiver.class);

        // Fence state changes are delivered to AwareReceiver
        _pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, 0);
    }

    public interface OnDrivingListener {
        void onDriving(boolean isDriving);
    }

    public void addDrivingListener(OnDrivingListener onDrivingListener) {
        // The contains check keeps a listener from being added twice, so each one is called at
        // most once per setDrivingMode call.
        if (!_onDrivingListeners.contains(onDrivingListener)) {
            _onDrivingListeners.add(onDrivingListener);
        }
    }

    public void removeDrivingListener(OnDrivingListener onDrivingListener) {
        if (_onDrivingListeners.contains(onDrivingListener)) {
            _onDrivingListeners.remove(onDrivingListener);
        }
    }


    private static Aware _instance;

    public static void init(Context context) {
        _instance = new Aware(context);
    }

    public static Aware get() {
        if (null != _instance) {
            return _instance;
        } else {
            throw new RuntimeException("Aware must be initialized.");
        }
    }

    /**
     * Shared failure handler for add and remove requests; it only logs the exception message, so
     * callers get no signal that an update failed.
     */
    OnFailureListener onFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            Utils.log(this, "onFailureListener: " + e.getMessage());
        }
    };

    public void addFence(String key, AwarenessFence awarenessFence) {
        Map<String, AwarenessFence> map = new HashMap<>();
        map.put(key, awarenessFence);
        addFence(map);
    }

    /**
     * All entries go into one builder and each key is paired with its fence and the shared
     * _pendingIntent, so the whole map is sent as a single update.
     */
    public void addFence(Map<String, AwarenessFence> map) {
        FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();

        for (String key: map.keySet()) {
            builder.addFence(key, map.get(key), _pendingIntent);
        }

        _fenceClient.updateFences(builder.build())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Utils.log(this, "Total fences added: " + map.size());
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    public void removeFence(String key) {
        Set<String> set = new HashSet<>();
        set.add(key);
        removeFence(set);
    }

    /**
     * Every key becomes a removal in one request, and the success log reports how many keys were
     * asked for, not how many were registered.
     */
    public void removeFence(final Set<String> fenceKeys) {
        FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();

        for (String fenceKey: fenceKeys) {
            builder.removeFence(fenceKey);
        }

        _fenceClient.updateFences(builder.build())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Utils.log(this, "Total fences removed: " + fenceKeys.size());
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    /**
     * Two asynchronous steps: the query for all fences completes first, then its key set is passed
     * to removeFence; if the query fails nothing is removed.
     */
    public void clearFences() {
        getActiveFences(new OnQueryFences() {
            @Override
            public void onResult(FenceStateMap fenceStateMap) {
                removeFence(fenceStateMap.getFenceKeys());
            }
        });
    }

    public void logTotalActiveFences() {
        getActiveFences(new OnQueryFences() {
            @Override
            public void onResult(FenceStateMap fenceStateMap) {
                Utils.log(this, "Total active fences: " + fenceStateMap.getFenceKeys().size());
            }
        });
    }

    private interface OnQueryFences {
        void onResult(FenceStateMap fenceStateMap);
    }

    /**
     * Queries every registered fence with FenceQueryRequest.all and hands the state map to the
     * callback; only the success path is wired, so on failure the callback never runs.
     */
    private void getActiveFences(final OnQueryFences onQueryFences) {
        _fenceClient.queryFences(FenceQueryRequest.all())
                .addOnSuccessListener(new OnSuccessListener<FenceQueryResponse>() {
                    @Override
                    public void onSuccess(FenceQueryResponse response) {
                        onQueryFences.onResult(response.getFenceStateMap());
                    }
                });
    }

    /**
     * The during fence for IN_VEHICLE is true while the detected activity is being in a vehicle,
     * and its changes arrive through _pendingIntent.
     */
    public void startDrivingDetection() {
        addFence(KEY_DRIVING_FENCE,
                DetectedActivityFence.during(DetectedActivityFence.IN_VEHICLE));
    }

    public void stopDrivingDetection() {
        removeFence(KEY_DRIVING_FENCE);
    }

    /**
     * Calls each listener synchronously on the calling thread with the same value.
     */
    public void setDrivingMode(boolean value) {
        for (OnDrivingListener onDrivingListener: _onDrivingListeners) {
            onDrivingListener.onDriving(value);
        }
    }
}
