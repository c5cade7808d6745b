// Stand-in for Google Fit (not served here): see Fitness. The phone's sensors: nothing is
// delivered by itself; the device side calls deliver.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SensorsClient {

    private final Map<OnDataPointListener, DataType> mListeners = new LinkedHashMap<>();

    SensorsClient() {
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        mListeners.put(listener, request.getDataType());
        return Tasks.forResult(null);
    }

    public Task<Boolean> remove(OnDataPointListener listener) {
        return Tasks.forResult(mListeners.remove(listener) != null);
    }

    /** The phone's sensors report a point to the listeners registered for its type. */
    public static void deliver(DataPoint dataPoint) {
        SensorsClient client = Fitness.getSensorsClient(null, null);
        for (Map.Entry<OnDataPointListener, DataType> entry : new ArrayList<>(client.mListeners.entrySet())) {
            if (entry.getValue().equals(dataPoint.getDataType())) {
                entry.getKey().onDataPoint(dataPoint);
            }
        }
    }
}
