/*
 * Stand-in for Google Play services' FenceStateMap: the keys of the fences a query found.
 */
package com.google.android.gms.awareness.fence;

import java.util.Set;

public class FenceStateMap {
    private Set<String> _fenceKeys;

    public FenceStateMap(Set<String> fenceKeys) {
        _fenceKeys = fenceKeys;
    }

    public Set<String> getFenceKeys() {
        return _fenceKeys;
    }
}
