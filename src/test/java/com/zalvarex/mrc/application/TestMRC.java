package com.zalvarex.mrc.application;

import com.google.android.gms.fitness.Fitness;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.activities.MainActivity;

/**
 * Robolectric starts this in place of MRC. It does what a device's process start does before
 * MRC.onCreate: FirebaseInitProvider's part (Robolectric creates no content providers) and fresh
 * in-memory state for the stand-ins and the activity's static flags.
 */
public class TestMRC extends MRC {
    @Override
    public void onCreate() {
        FirebaseDatabase.reset();
        Fitness.reset();
        MainActivity.mIsGroupRun = false;
        MainActivity.mGroupRunKey = null;
        try {
            Phone.forgetCachedAccount();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
