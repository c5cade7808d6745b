// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionReadRequest {
    /**
     * The getters read through the builder, so calls on the builder after build() change a built
     * request; Google Fit copies the values when it builds.
     */
    private final Builder mBuilder;

    private SessionReadRequest(Builder builder) {
        mBuilder = builder;
    }

    public long getStartTime() {
        return mBuilder.mStartMillis;
    }

    public long getEndTime() {
        return mBuilder.mEndMillis;
    }

    public String getSessionName() {
        return mBuilder.mSessionName;
    }

    public String getSessionId() {
        return mBuilder.mSessionId;
    }

    public List<DataType> getDataTypes() {
        return mBuilder.mDataTypes;
    }

    public static class Builder {
        private long mStartMillis;
        private long mEndMillis;
        private String mSessionName;
        private String mSessionId;
        private final List<DataType> mDataTypes = new ArrayList<>();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(startTime);
            mEndMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public Builder read(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        public Builder setSessionName(String sessionName) {
            mSessionName = sessionName;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public SessionReadRequest build() {
            if (mStartMillis <= 0 || mEndMillis < mStartMillis) {
                throw new IllegalStateException("Invalid start or end time");
            }
            return new SessionReadRequest(this);
        }
    }
}
