// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;

public class LocationLayerOptions {
    private final int[] mPadding;

    private LocationLayerOptions(int[] padding) {
        mPadding = padding;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int[] mPadding = new int[4];

        public Builder padding(int[] padding) {
            mPadding = padding;
            return this;
        }

        public LocationLayerOptions build() {
            return new LocationLayerOptions(mPadding);
        }
    }
}
