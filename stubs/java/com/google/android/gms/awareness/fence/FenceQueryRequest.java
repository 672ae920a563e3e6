/*
 * Stand-in for Google Play services' FenceQueryRequest: asks for the registered fences.
 */
package com.google.android.gms.awareness.fence;

public class FenceQueryRequest {
    public static FenceQueryRequest all() {
        return new FenceQueryRequest();
    }
}
