// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionInsertRequest {
    private final Session mSession;
    private final List<DataSet> mDataSets;

    private SessionInsertRequest(Session session, List<DataSet> dataSets) {
        mSession = session;
        mDataSets = dataSets;
    }

    public Session getSession() {
        return mSession;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }

    public static class Builder {
        private Session mSession;
        private final List<DataSet> mDataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        /**
         * A null data set is taken here; Google Fit rejects it when it is added.
         */
        public Builder addDataSet(DataSet dataSet) {
            mDataSets.add(dataSet);
            return this;
        }

        public SessionInsertRequest build() {
            if (mSession == null || mSession.getEndTime(java.util.concurrent.TimeUnit.MILLISECONDS) == 0) {
                throw new IllegalStateException("Must specify a valid, ended session");
            }
            return new SessionInsertRequest(mSession, mDataSets);
        }
    }
}
