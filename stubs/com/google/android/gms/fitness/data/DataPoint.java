// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Unlike Google Fit's DataPoint, this stub has no getDataSource(), so callers reach the source
 * only through getDataType().
 */
public final class DataPoint {
    private final DataSource mDataSource;
    private final Map<Field, Value> mValues = new LinkedHashMap<>();
    private long mStartNanos;
    private long mEndNanos;

    private DataPoint(DataSource dataSource) {
        mDataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            mValues.put(field, new Value(field.getFormat()));
        }
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public DataType getDataType() {
        return mDataSource.getDataType();
    }

    public Value getValue(Field field) {
        Value value = mValues.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + getDataType().getName());
        }
        return value;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        mStartNanos = timeUnit.toNanos(startTime);
        mEndNanos = timeUnit.toNanos(endTime);
        return this;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }
}
