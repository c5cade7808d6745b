// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}
