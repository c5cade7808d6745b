// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng mTarget;
        private double mZoom;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(double zoom) {
            mZoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
