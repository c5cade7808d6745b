// Stand-in for the Mapbox map SDK and its location-layer plugin (a native renderer that cannot run
// here): see com.mapbox.mapboxsdk.Mapbox.
package com.mapbox.mapboxsdk.geometry;

import android.location.Location;

import java.io.Serializable;

public class LatLng implements Serializable {
    private final double mLatitude;
    private final double mLongitude;

    /**
     * Any values are taken here; the Mapbox constructor throws on a NaN latitude or one outside
     * -90 to 90.
     */
    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public LatLng(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).mLatitude == mLatitude
                && ((LatLng) o).mLongitude == mLongitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mLatitude) * 31 + Double.hashCode(mLongitude);
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + mLatitude + ", longitude=" + mLongitude + "]";
    }
}
