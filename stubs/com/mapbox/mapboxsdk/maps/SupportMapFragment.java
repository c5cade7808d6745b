// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.maps;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues map callbacks that arrive before onCreateView builds the MapView, then hands each one to
 * it; later callbacks go straight to the view.
 */
public class SupportMapFragment extends Fragment {
    private MapboxMapOptions mOptions = new MapboxMapOptions();
    private MapView mMapView;
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();

    public static SupportMapFragment newInstance(MapboxMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.mOptions = options;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext(), mOptions);
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            mMapView.getMapAsync(callback);
        }
        mPendingCallbacks.clear();
        return mMapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMapView == null) {
            mPendingCallbacks.add(callback);
        } else {
            mMapView.getMapAsync(callback);
        }
    }
}
