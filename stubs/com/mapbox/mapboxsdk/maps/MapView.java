// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws nothing: it only holds the map state. */
public class MapView extends View {
    private final MapboxMap mMapboxMap;

    public MapView(Context context) {
        this(context, new MapboxMapOptions());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMapboxMap = new MapboxMap(new MapboxMapOptions().getCamera());
    }

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        mMapboxMap = new MapboxMap(options.getCamera());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(mMapboxMap));
    }
}
