// Stand-in for Google Fit (not served here): see Fitness.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class RecordingClient {

    private final Set<DataType> mSubscriptions = new HashSet<>();

    RecordingClient() {
    }

    /**
     * Only notes the type in memory and always succeeds; Google Fit starts background recording
     * for it.
     */
    public Task<Void> subscribe(DataType dataType) {
        mSubscriptions.add(dataType);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(DataType dataType) {
        mSubscriptions.remove(dataType);
        return Tasks.forResult(null);
    }
}
