package com.google.android.gms.fitness;

import java.lang.reflect.Field;

/**
 * Google Fit's history as a phone with no network meets it: a test overrides the calls that fail.
 * It stands in the stand-in's package to reach its constructor.
 */
public class UnreachableFitHistory extends SessionsClient {

    /** Puts this history in place of the stand-in's for the rest of the test. */
    public void install() throws Exception {
        Field field = Fitness.class.getDeclaredField("sSessionsClient");
        field.setAccessible(true);
        field.set(null, this);
    }
}
