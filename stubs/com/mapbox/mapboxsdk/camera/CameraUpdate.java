// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
