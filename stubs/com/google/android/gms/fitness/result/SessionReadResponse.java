// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SessionReadResponse {
    private final Map<Session, List<DataSet>> mSessions;

    public SessionReadResponse(Map<Session, List<DataSet>> sessions) {
        mSessions = sessions;
    }

    public List<Session> getSessions() {
        return new ArrayList<>(mSessions.keySet());
    }

    public List<DataSet> getDataSet(Session session) {
        List<DataSet> dataSets = mSessions.get(session);
        if (dataSets == null) {
            throw new IllegalArgumentException("Attempting to read data for session which was not returned");
        }
        return Collections.unmodifiableList(dataSets);
    }
}
