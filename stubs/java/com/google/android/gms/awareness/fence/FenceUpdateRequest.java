/*
 * Stand-in for Google Play services' FenceUpdateRequest: fences to add, each with the
 * PendingIntent its states go through, and keys to remove.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FenceUpdateRequest {
    /**
     * These public maps and set exist only in this stub, for FenceClient to read; Play services'
     * request exposes no such fields.
     */
    public final Map<String, AwarenessFence> Fences = new LinkedHashMap<>();
    public final Map<String, PendingIntent> PendingIntents = new HashMap<>();
    public final Set<String> RemovedKeys = new HashSet<>();

    public static class Builder {
        private FenceUpdateRequest _request = new FenceUpdateRequest();

        public Builder addFence(String key, AwarenessFence fence, PendingIntent pendingIntent) {
            _request.Fences.put(key, fence);
            _request.PendingIntents.put(key, pendingIntent);
            return this;
        }

        public Builder removeFence(String key) {
            _request.RemovedKeys.add(key);
            return this;
        }

        public FenceUpdateRequest build() {
            return _request;
        }
    }
}
