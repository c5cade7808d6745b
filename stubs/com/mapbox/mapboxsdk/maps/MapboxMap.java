// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the camera, padding and added polylines in memory only; easeCamera sets the new position
 * at once, whereas the real SDK animates the camera there over time.
 */
public final class MapboxMap {
    private CameraPosition mCameraPosition;
    private int[] mPadding = new int[4];
    private final List<Polyline> mPolylines = new ArrayList<>();

    MapboxMap(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void easeCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition(this);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding = new int[]{left, top, right, bottom};
    }

    public int[] getPadding() {
        return mPadding;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        mPolylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(mPolylines);
    }
}
