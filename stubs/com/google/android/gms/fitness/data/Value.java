// Stand-in for Google Fit (not served here): see com.google.android.gms.fitness.Fitness.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int mFormat;
    private float mFloat;
    private int mInt;

    Value(int format) {
        mFormat = format;
    }

    public float asFloat() {
        if (mFormat != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not a float");
        }
        return mFloat;
    }

    public int asInt() {
        if (mFormat != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not an int");
        }
        return mInt;
    }

    /**
     * No format check here, unlike Google Fit, which throws when a float is set on a field of
     * another format.
     */
    public void setFloat(float value) {
        mFloat = value;
    }

    public void setInt(int value) {
        mInt = value;
    }
}
