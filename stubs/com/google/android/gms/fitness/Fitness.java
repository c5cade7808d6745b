// Stand-in for Google Fit (com.google.android.gms:play-services-fitness, which no registry here
// serves). The sessions client keeps the history that the Fit server would keep, the sensors
// client stands for the phone's sensors, and the recording client records subscriptions; all live
// in this process. Own code, written from the app's calls.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {

    private static SensorsClient sSensorsClient = new SensorsClient();
    private static RecordingClient sRecordingClient = new RecordingClient();
    private static SessionsClient sSessionsClient = new SessionsClient();

    private Fitness() {
    }

    public static SensorsClient getSensorsClient(Context context, GoogleSignInAccount account) {
        return sSensorsClient;
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return sRecordingClient;
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return sSessionsClient;
    }

    /** A new process starts with no listeners, subscriptions or stored sessions. */
    public static void reset() {
        sSensorsClient = new SensorsClient();
        sRecordingClient = new RecordingClient();
        sSessionsClient = new SessionsClient();
    }
}
