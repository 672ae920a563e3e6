/*
 * Stand-in for Google Play services' AwarenessFence: a condition on the user's detected activity.
 */
package com.google.android.gms.awareness.fence;

public class AwarenessFence {
    private int[] _activityTypes;

    AwarenessFence(int[] activityTypes) {
        _activityTypes = activityTypes;
    }

    /**
     * The device's side: whether the fence holds while the user does activityType.
     */
    public boolean isTrue(int activityType) {
        for (int type : _activityTypes) {
            if (type == activityType) {
                return true;
            }
        }
        return false;
    }
}
