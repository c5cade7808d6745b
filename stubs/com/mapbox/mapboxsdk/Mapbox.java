// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk:mapbox-android-sdk) and its location-layer
// plugin: the real map is a native renderer that cannot run here. The map view draws nothing and
// keeps what it is given (camera, padding, polylines). Locations come from the real
// mapbox-android-core. Own code, written from the app's calls.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox sInstance;

    private Mapbox() {
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (sInstance == null) {
            sInstance = new Mapbox();
        }
        return sInstance;
    }

}
