// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SensorRequest {
    private final DataType mDataType;

    private SensorRequest(DataType dataType) {
        mDataType = dataType;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public static class Builder {
        private DataType mDataType;

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        /**
         * The argument is ignored here, as in the next three setters; Google Fit keeps the
         * sampling rate, latency and accuracy in the request.
         */
        public Builder setSamplingRate(long interval, TimeUnit timeUnit) {
            return this;
        }

        public Builder setMaxDeliveryLatency(int latency, TimeUnit timeUnit) {
            return this;
        }

        public Builder setFastestRate(int interval, TimeUnit timeUnit) {
            return this;
        }

        public Builder setAccuracyMode(int accuracyMode) {
            return this;
        }

        public SensorRequest build() {
            if (mDataType == null) {
                throw new IllegalStateException("Must call setDataSource() or setDataType()");
            }
            return new SensorRequest(mDataType);
        }
    }
}
