// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the target and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> new CameraPosition(latLng, map.getCameraPosition().zoom);
    }
}
