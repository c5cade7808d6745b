// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
// The renderer would use the padding; nothing here draws, so none is kept.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;

public class LocationLayerOptions {

    private LocationLayerOptions() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder padding(int[] padding) {
            return this;
        }

        public LocationLayerOptions build() {
            return new LocationLayerOptions();
        }
    }
}
