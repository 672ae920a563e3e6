/*
 * Stand-in for Google Play services' DetectedActivityFence: fences on the activity the device
 * detects.
 */
package com.google.android.gms.awareness.fence;

public class DetectedActivityFence {
    public static final int IN_VEHICLE = 0;
    public static final int STILL = 3;

    /**
     * True while the detected activity is one of activityTypes.
     */
    public static AwarenessFence during(int... activityTypes) {
        return new AwarenessFence(activityTypes);
    }
}
