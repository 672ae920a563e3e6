/*
 * Stand-in for Google Play services' FenceQueryResponse: the answer to a fence query.
 */
package com.google.android.gms.awareness.fence;

public class FenceQueryResponse {
    private FenceStateMap _fenceStateMap;

    public FenceQueryResponse(FenceStateMap fenceStateMap) {
        _fenceStateMap = fenceStateMap;
    }

    public FenceStateMap getFenceStateMap() {
        return _fenceStateMap;
    }
}
