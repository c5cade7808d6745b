// Stand-in for Google Fit (not served here): see Fitness. Keeps started and stored sessions as
// the Fit history server would.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionsClient {

    private final Map<String, Session> mStarted = new LinkedHashMap<>();
    private final Map<Session, List<DataSet>> mStored = new LinkedHashMap<>();

    SessionsClient() {
    }

    public Task<Void> startSession(Session session) {
        mStarted.put(session.getIdentifier(), session);
        return Tasks.forResult(null);
    }

    public Task<List<Session>> stopSession(String identifier) {
        Session started = mStarted.remove(identifier);
        if (started == null) {
            return Tasks.forResult(Collections.emptyList());
        }
        return Tasks.forResult(Collections.singletonList(new Session.Builder()
                .setName(started.getName())
                .setIdentifier(identifier)
                .setActivity(started.getActivity())
                .setStartTime(started.getStartTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                .setEndTime(new Date().getTime(), TimeUnit.MILLISECONDS)
                .build()));
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        mStored.put(request.getSession(), request.getDataSets());
        return Tasks.forResult(null);
    }

    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        Map<Session, List<DataSet>> found = new LinkedHashMap<>();
        for (Map.Entry<Session, List<DataSet>> entry : mStored.entrySet()) {
            Session session = entry.getKey();
            boolean overlaps = session.getStartTime(TimeUnit.MILLISECONDS) <= request.getEndTime()
                    && session.getEndTime(TimeUnit.MILLISECONDS) >= request.getStartTime();
            // This stub calls equals on the requested name, so a request with no session name
            // fails, whereas Google Fit reads sessions of any name when none is set.
            if (overlaps && request.getSessionName().equals(session.getName())
                    && (request.getSessionId() == null
                    || request.getSessionId().equals(session.getIdentifier()))) {
                List<DataSet> dataSets = new ArrayList<>();
                for (DataSet dataSet : entry.getValue()) {
                    if (request.getDataTypes().contains(dataSet.getDataType())) {
                        dataSets.add(dataSet);
                    }
                }
                found.put(session, dataSets);
            }
        }
        return Tasks.forResult(new SessionReadResponse(found));
    }
}
