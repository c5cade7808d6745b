/*
 * Sets up process-wide services once at app start-up: the map SDK with its access token, on-disk
 * caching for the realtime database, a Google sign-in client that asks for an ID token and email,
 * a push-notification subscription to group-run notifications, and a Volley request queue. The
 * sign-in client is an instance field and the queue a static one, so both live as long as the
 * process.
 */
package com.zalvarex.mrc.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalvarex.mrc.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.mapbox.mapboxsdk.Mapbox;
import com.pusher.pushnotifications.PushNotifications;

public class MRC extends Application {

    public GoogleSignInClient mGoogleSignInClient;
    public static RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        Mapbox.getInstance(this, getString(R.string.maps_access_token));
        // Persistence has to be enabled before the database instance is used for anything else,
        // which is why it runs this early.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initialise pusher beams
        PushNotifications.start(this, "YOUR_PUSHER_BEAMS_INSTANCE_ID");
        PushNotifications.subscribe("group_run_notifications");

        //Initialise Volley RequestQueue
        mRequestQueue = Volley.newRequestQueue(this);
    }
}
