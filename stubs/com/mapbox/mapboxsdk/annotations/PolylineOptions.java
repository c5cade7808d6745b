// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<>();

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            add(point);
        }
        return this;
    }

    public Polyline getPolyline() {
        return new Polyline(new ArrayList<>(mPoints));
    }
}
