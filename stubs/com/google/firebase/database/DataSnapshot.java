// Stand-in for Firebase Realtime Database (not served here): see FirebaseDatabase.
package com.google.firebase.database;

public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mValue != null;
    }

    /**
     * Fills private fields too, unlike Firebase, which maps public properties.
     */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromValue(mValue, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }
}
