// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    private final String mName;
    private final String mIdentifier;
    private final String mActivity;
    private final long mStartMillis;
    private final long mEndMillis;

    private Session(Builder builder) {
        mName = builder.mName;
        mIdentifier = builder.mIdentifier;
        mActivity = builder.mActivity;
        mStartMillis = builder.mStartMillis;
        mEndMillis = builder.mEndMillis;
    }

    public String getName() {
        return mName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getActivity() {
        return mActivity;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private String mName;
        private String mIdentifier;
        private String mActivity;
        private long mStartMillis;
        private long mEndMillis;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            mEndMillis = timeUnit.toMillis(time);
            return this;
        }

        public Session build() {
            // Only the start time is checked here; Google Fit's builder also throws when an end
            // time is set that is not later than the start.
            if (mStartMillis <= 0) {
                throw new IllegalStateException("Start time should be specified");
            }
            return new Session(this);
        }
    }
}
