// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;

public class MapboxMapOptions {
    private CameraPosition mCamera = new CameraPosition(null, 0);

    public MapboxMapOptions styleUrl(String styleUrl) {
        return this;
    }

    public MapboxMapOptions attributionGravity(int gravity) {
        return this;
    }

    public MapboxMapOptions logoGravity(int gravity) {
        return this;
    }

    public MapboxMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return mCamera;
    }
}
