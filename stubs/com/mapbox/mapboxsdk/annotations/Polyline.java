// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;

    Polyline(List<LatLng> points) {
        mPoints = points;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
