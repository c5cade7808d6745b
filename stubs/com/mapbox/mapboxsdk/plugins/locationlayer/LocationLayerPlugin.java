// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
// The user's position puck is drawn by the renderer, so this plugin does nothing here.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class LocationLayerPlugin {
    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine,
                               LocationLayerOptions options) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
