// Stand-in for the Google Maps SDK class SupportMapFragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a plain view standing for the map. Each view gets its GoogleMap.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap _map;
    private final List<OnMapReadyCallback> _pending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        _map = new GoogleMap(view);
        for (OnMapReadyCallback callback : _pending)
            _map.getMapAsync(callback);
        _pending.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        _map = null;
        super.onDestroyView();
    }

    /**
     * Calls back on the main thread once the map view is laid out.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (_map != null)
            _map.getMapAsync(callback);
        else
            _pending.add(callback);
    }
}
