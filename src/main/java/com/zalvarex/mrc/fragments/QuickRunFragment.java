package com.zalvarex.mrc.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.activities.SessionSummaryActivity;
import com.zalvarex.mrc.models.GroupRunResult;
import com.zalvarex.mrc.models.LeaderboardPosition;
import com.zalvarex.mrc.models.SessionSummary;
import com.zalvarex.mrc.utils.QuantityUtils;
import com.zalvarex.mrc.utils.TimeUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.android.core.location.LocationEnginePriority;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.google.android.gms.fitness.data.DataType.AGGREGATE_SPEED_SUMMARY;
import static com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_CUMULATIVE;
import static com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_DELTA;
import static com.google.android.gms.fitness.data.DataType.TYPE_SPEED;
import static com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA;

/**
 * Quick Run
 */
@SuppressWarnings("ConstantConditions")
public class QuickRunFragment extends Fragment implements
        OnMapReadyCallback, LocationEngineListener, PermissionsListener {

    private static final String TAG = "QuickRunFragment";
    /**
     * The same id is used for every notify and cancel, so there is only one run notification at a
     * time.
     */
    private static final int NOTIFICATION_ID = 11;
    private static final String ACTIVE = "active";

    // Fields
    // Connectivity and Google API Client fields
    private Context mContext;
    private MainActivity mMainActivity;
    private GoogleSignInAccount mGoogleSignInAccount;

    // Listeners for fitness data
    private OnDataPointListener mDistanceListener;
    private OnDataPointListener mSpeedListener;
    private OnDataPointListener mStepsListener;

    // Polyline variables
    private final PolylineOptions mPolylineOptions =
            new PolylineOptions().color(Color.parseColor("#FF9800")).width(4);
    /**
     * Route points for the summary screen. Only points recorded while running are kept.
     */
    private final ArrayList<LatLng> mLatLngList = new ArrayList<>();
    /**
     * True only while the run is going. It gates route drawing in onLocationChanged and decides
     * what the play/pause button does.
     */
    private boolean mIsResumed = false;

    // Mapbox fields
    private LocationLayerPlugin mLocationLayerPlugin;
    private LocationEngine mLocationEngine;
    private Location mOriginLocation;
    private MapboxMap mMapboxMap;
    private SupportMapFragment mSupportMapFragment;
    private Bundle mSavedInstanceState;

    // fields for fragment
    private TextView mDistanceTextView, mPaceTextView;
    private TextView mStepsTextView;
    private Chronometer mChronometer;
    private LinearLayout mControlButtons;
    private RelativeLayout mBottomSheetLayout;
    private View mRootView, mStartNewRunButton, mResetMapButton;

    // fields to store session details
    private long mStartMilliseconds, mEndMilliseconds, mTimeFlag;
    // distance in metres
    public float mDistance;
    /**
     * Zero or negative offset of the chronometer base from the time it was paused.
     */
    private long mTimeWhenStopped;
    private SessionSummary mCurrentSessionSummary;
    private Session mSession;
    // Fields for blacklisting speed of kilometre at which user started or resumed
    private int mBlackList;
    /**
     * Number of kilometres completed so far, compared with the integer kilometres of mDistance.
     */
    private int mKilometreCount;
    private long mKilometreStartTimeMarker;

    /**
     * One entry per completed kilometre, in m per s of elapsed seconds. A null marks a kilometre
     * that included a pause or resume.
     */
    public List<Float> mSpeedList = new ArrayList<>();

    // Fields for firebase credentials to uniquely access the user
    private String mId;

    // Notifications and Notification Channel fields
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    private NotificationManager mNotificationManager;

    // Step counting
    private int mSteps;


    /**
     * Compulsory empty constructor
     **/
    public QuickRunFragment() {
    }

    /**
     * Obtain the context, the main activity and the signed in Google account.
     **/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mMainActivity = (MainActivity) getActivity();

        if (mContext != null) {
            // Obtain the current signed in Google Account from the GoogleAPI client
            mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mContext);
        }

        if (mGoogleSignInAccount != null) {
            // Get the user's id from GoogleAPI client
            mId = mGoogleSignInAccount.getId();
        }
    }

    /**
     * Inflate the layout of this fragment and obtain the view ids of individual views
     *
     * @param inflater           LayoutInflater object.
     * @param container          parent view of the layout.
     * @param savedInstanceState bundle from the activity.
     * @return created layout view.
     **/

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_quick_run, container, false);

        mSavedInstanceState = savedInstanceState;

        findAllViews();

        // Start the run, setting up the map and the UI, when the start button is clicked.
        mStartNewRunButton.setOnClickListener(v -> startButtonExecution());

        setUpClickListeners();

        if (MainActivity.mIsGroupRun) {
            Toast.makeText(mContext,
                    "Click start to participate in the group run!", Toast.LENGTH_SHORT).show();
        }

        return mRootView;
    }

    /**
     * Build the Mapbox map and fragment UI.
     **/
    private void setUpMap(Bundle savedInstanceState) {
        mRootView.findViewById(R.id.animation_view).setVisibility(View.GONE);
        // 1.
        // Build the mapbox map and provide the fragment manager with the map, unless one was
        // restored with the screen (a screen rebuilt before any run has none yet)
        if (savedInstanceState == null
                || getChildFragmentManager().findFragmentByTag("com.zalvarex.mrc") == null) {
            MapboxMapOptions mapboxMapOptions = new MapboxMapOptions();
            mapboxMapOptions.styleUrl("mapbox://styles/mapbox/outdoors-v10");
            mapboxMapOptions.attributionGravity(Gravity.TOP);
            mapboxMapOptions.logoGravity(Gravity.TOP);
            mapboxMapOptions.camera(new CameraPosition.Builder().zoom(15).build());
            mSupportMapFragment = SupportMapFragment.newInstance(mapboxMapOptions);

            getChildFragmentManager().beginTransaction()
                    .add(R.id.map_container, mSupportMapFragment, "com.zalvarex.mrc")
                    .commit();
        } else {
            mSupportMapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentByTag("com.zalvarex.mrc");
        }
        // Sync MapboxMap object
        mSupportMapFragment.getMapAsync(this);
    }

    /**
     * Store the ready map and enable the location plugin on it
     **/
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
        enableLocationPlugin();
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocationPlugin() {
        // Without location permission, the plugin is not built and permission is requested.
        // onPermissionResult calls back here when permission is granted.
        if (PermissionsManager.areLocationPermissionsGranted(mContext)) {
            // 1.
            // Initialize the location engine
            initializeLocationEngine();

            // 2.
            @SuppressLint("RestrictedApi") MapView mapView =
                    (MapView) mSupportMapFragment.getView();
            if (mapView != null) {
                LocationLayerOptions options = LocationLayerOptions.builder(mContext)
                        .padding(new int[]{0, 0, 0, 56})
                        .build();
                mLocationLayerPlugin = new LocationLayerPlugin(mapView, mMapboxMap,
                        mLocationEngine, options);
            }

            // 3.
            // Set the render mode of the location layer
            mLocationLayerPlugin.setRenderMode(4);
        } else {
            mPermissionsManager = new PermissionsManager(this);
            mPermissionsManager.requestLocationPermissions(mMainActivity);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void initializeLocationEngine() {
        // 1.
        // Initialize the location
        LocationEngineProvider locationProvider = new LocationEngineProvider(mContext);
        mLocationEngine = locationProvider.obtainBestLocationEngineAvailable();

        // 2.
        // Set the engine priority, listen to it and activate it. The listener goes on first,
        // because the engine reports onConnected only to listeners already added.
        mLocationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        mLocationEngine.addLocationEngineListener(this);
        mLocationEngine.activate();

        // 3.
        // Find the last location set default origin location and set the camera to there
        Location lastLocation = mLocationEngine.getLastLocation();
        if (lastLocation != null) {
            mOriginLocation = lastLocation;
            setCameraPosition(mOriginLocation);
        }

        // 4.
        // Set the map layout and the bottom_sheet position
        // Bottom padding equal to the bottom sheet height keeps the map centre above the sheet.
        mMapboxMap.setPadding(0, 0, 0, mBottomSheetLayout.getHeight());
    }

    /**
     * Set camera to the specific location
     *
     * @param location the location to move the camera to
     */
    private void setCameraPosition(Location location) {
        // The catch covers a null location and a map that is not ready yet (mMapboxMap still null
        // before onMapReady).
        try {
            mMapboxMap.easeCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(location.getLatitude(), location.getLongitude())));
        } catch (Exception e) {
            Toast.makeText(mMainActivity, "Fetching current location", Toast.LENGTH_SHORT).show();
        }
    }

    /* Mapbox permissions manager */
    private PermissionsManager mPermissionsManager;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        mPermissionsManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            enableLocationPlugin();
        } else {
            // Permission denied resets the activity instead of starting location tracking.
            mMainActivity.recreate();
        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected() {
        // Updates are requested once the engine reports it is connected.
        mLocationEngine.requestLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (mIsResumed) {
                mLatLngList.add(new LatLng(location));
                // Only points taken while running go into the route and the list passed to the
                // summary. The camera follows the user either way.
                drawPolyline(location);
            }
            mOriginLocation = location;
            setCameraPosition(mOriginLocation);
        }
    }

    /**
     * Add the sequence of polyline points
     *
     * @param location the location to add to the polyline.
     */
    private void drawPolyline(Location location) {
        // mPolylineOptions keeps every point of the run. Each call adds another polyline built
        // from all points so far, and after a pause the next point joins straight to the last one.
        mMapboxMap.addPolyline(mPolylineOptions.add(new LatLng(location)));
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onStart() {
        super.onStart();
        // Updates stop in onStop and restart here, so no route points are added while the fragment
        // is not visible.
        if (mLocationEngine != null) {
            mLocationEngine.requestLocationUpdates();
        }
        if (mLocationLayerPlugin != null) {
            mLocationLayerPlugin.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationEngine != null) {
            mLocationEngine.removeLocationUpdates();
        }
        if (mLocationLayerPlugin != null) {
            mLocationLayerPlugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationEngine != null) {
            mLocationEngine.removeLocationEngineListener(this);
            mLocationEngine.deactivate();
        }
        // A run still going has its fitness listeners registered; they go with the screen.
        if (mIsResumed) {
            unregisterFitnessListenersAndUnsubscribe();
        }
        if (mNotificationManager != null) {
            // Destroy or cancel the notification on activity destroy
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        // Clears the session and group run flags so the activity does not treat a run as still
        // going after this fragment is gone.
        mMainActivity.mIsSessionStarted = false;
        mMainActivity.setEnabledDrawer();
        MainActivity.mIsGroupRun = false;
    }

    /**
     * Create a {@link OnDataPointListener} to listen to each data source added
     * in the building {@link SensorRequest}
     * subscribed into the Fitness History API
     */
    private void registerFitnessListenersAndSubscribe() {
        // This object returns the data on registeredFitnessDataTypes passed
        // into the SensorsClient registered to the fitness account.
        mDistanceListener = dataPoint -> {
            for (Field field : dataPoint.getDataType().getFields()) {
                // Keeps only points that started after the run began and after the latest resume.
                // Deltas from before the start or from a paused interval are not added. mTimeFlag
                // is 0 until the first resume, so at first only the start time applies.
                if (dataPoint.getStartTime(TimeUnit.MILLISECONDS) > mStartMilliseconds
                        && dataPoint.getStartTime(TimeUnit.MILLISECONDS) > mTimeFlag) {
                    // Each distance point is a delta in metres that is added to the running total.
                    // The total also drives the per-kilometre speed split in getSpeed.
                    float distanceDelta = dataPoint.getValue(field).asFloat();

                    // Increment the distance variable
                    mDistance += distanceDelta;
                    getSpeed(mDistance);

                    // Pass the distance into the TextView object
                    String formattedDistance;
                    int distanceString;

                    if (MainActivity.mIsKm) {
                        // convert distance in kilometres
                        formattedDistance = String.valueOf(
                                QuantityUtils.convertToKilometres(mDistance));
                        distanceString = R.string.distance_km;
                    } else {
                        formattedDistance = String.valueOf(QuantityUtils.convertToMiles(mDistance));
                        distanceString = R.string.distance_mi;
                    }
                    mDistanceTextView.setText(mContext.getString(distanceString, formattedDistance));
                }
            }
        };

        mSpeedListener = dataPoint -> {
            for (Field field : dataPoint.getDataType().getFields()) {
                if (dataPoint.getStartTime(TimeUnit.MILLISECONDS) > mStartMilliseconds
                        && dataPoint.getStartTime(TimeUnit.MILLISECONDS) > mTimeFlag) {

                    // Not summed: only the latest speed point is converted to pace and shown.
                    float speed = dataPoint.getValue(field).asFloat();
                    // Pass the speed into the TextView object
                    String formattedPace;
                    int paceString;

                    if (MainActivity.mIsKm) {
                        formattedPace = QuantityUtils.getPaceNotation(
                                QuantityUtils.convertToPaceMinPerKm(speed));
                        paceString = R.string.pace_min_km;
                    } else {
                        formattedPace = QuantityUtils.getPaceNotation(
                                QuantityUtils.convertToPaceMinPerMi(speed));
                        paceString = R.string.pace_min_mi;
                    }
                    mPaceTextView.setText(mContext.getString(paceString, formattedPace));
                }
            }
        };

        mStepsListener = dataPoint -> {
            for (Field field : dataPoint.getDataType().getFields()) {
                if (dataPoint.getStartTime(TimeUnit.MILLISECONDS) > mStartMilliseconds
                        && dataPoint.getStartTime(TimeUnit.MILLISECONDS) > mTimeFlag) {
                    // Step deltas accumulate for the whole run, across pauses.
                    mSteps += dataPoint.getValue(field).asInt();
                    // Set the steps text view
                    mStepsTextView.setText(String.valueOf(mSteps));
                }
            }
        };

        // Register the listeners
        registerListenerAndSubscribe(mDistanceListener,
                TYPE_DISTANCE_DELTA, TYPE_DISTANCE_CUMULATIVE);
        registerListenerAndSubscribe(mSpeedListener, TYPE_SPEED, AGGREGATE_SPEED_SUMMARY);

        // Register steps listener
        registerStepsListener();
    }

    /**
     * Help to divide recorded speed data in incoming dataPoints in the blocks of the kilometres
     *
     * @param distance total distance covered so far in metres
     */
    private void getSpeed(float distance) {
        // Wall-clock time in ms. It is compared with mKilometreStartTimeMarker to time each
        // kilometre.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        long incomingTime = cal.getTimeInMillis();

        // Checks if the runner is first time completing a kilometre
        if ((int) (distance / 1000) != mKilometreCount) {

            // Set the kilometre distance count
            mKilometreCount++;

            // Check if the kilometre is the one at which runner has resumed or started
            if (mBlackList == 0 || mBlackList + 1 != mKilometreCount) {
                // This kilometre's speed: its 1000 m over the seconds since it began
                float speed = 1000f / ((incomingTime - mKilometreStartTimeMarker) / 1000);
                mSpeedList.add(speed);

                Log.d(TAG, "SpeedList = " + mSpeedList);
            } else {
                // Or else, add null object to the list as there is no speed
                // to blacklist the respective speed point
                mSpeedList.add(null);
            }

            // Set the beginning of the new kilometre
            mKilometreStartTimeMarker = incomingTime;
        }
    }

    private void registerListenerAndSubscribe(OnDataPointListener listener,
                                              DataType registeredFitnessDataType,
                                              DataType subscribedFitnessDataType) {
        // Register a listener to receive updates via the Google Fit SensorsClient,
        // and subscribe to the other data type via the RecordingClient once registered.
        Fitness.getSensorsClient(mContext, mGoogleSignInAccount)
                .add(new SensorRequest.Builder()
                                .setDataType(registeredFitnessDataType)
                                .setSamplingRate(3, TimeUnit.SECONDS)
                                .setMaxDeliveryLatency(5, TimeUnit.SECONDS)
                                .setFastestRate(1, TimeUnit.SECONDS)
                                .setAccuracyMode(3)
                                .build(),
                        listener)
                .addOnCompleteListener(task -> {
                    // The RecordingClient subscription is made only after the sensor listener is
                    // registered. If registration fails, nothing is subscribed.
                    if (task.isSuccessful()) {
                        Log.d(TAG, registeredFitnessDataType.getName() +
                                " listener registered");

                        // Subscribe to Google Account sources
                        subscribeFitnessData(subscribedFitnessDataType);

                    } else {
                        Log.e(TAG, registeredFitnessDataType.getName() +
                                        " listener not registered",
                                task.getException());
                    }
                });
    }

    /**
     * Steps are only listened to, with no RecordingClient subscription. That is why
     * unregisterFitnessListenersAndUnsubscribe only removes this listener.
     */
    private void registerStepsListener() {
        Fitness.getSensorsClient(mContext, mGoogleSignInAccount)
                .add(new SensorRequest.Builder()
                                .setDataType(TYPE_STEP_COUNT_DELTA)
                                .setSamplingRate(3, TimeUnit.SECONDS)
                                .setMaxDeliveryLatency(5, TimeUnit.SECONDS)
                                .setFastestRate(1, TimeUnit.SECONDS)
                                .setAccuracyMode(3)
                                .build(),
                        mStepsListener)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, TYPE_STEP_COUNT_DELTA.getName() +
                                " listener registered");
                    } else {
                        Log.e(TAG, TYPE_STEP_COUNT_DELTA.getName() +
                                        " listener not registered",
                                task.getException());
                    }
                });
    }

    private Task<Void> subscribeFitnessData(DataType dataType) {

        return Fitness.getRecordingClient(mContext, mGoogleSignInAccount)
                .subscribe(dataType)
                .addOnSuccessListener(aVoid -> Log.d(TAG,
                        dataType.getName() + " subscribed"))
                .addOnFailureListener(e -> Log.d(TAG,
                        dataType.getName() + " not subscribed"));
    }

    /**
     * Find All the views and assign them to the view fields
     */
    private void findAllViews() {
        mControlButtons = mRootView.findViewById(R.id.control_buttons);

        mBottomSheetLayout = mRootView.findViewById(R.id.bottom_sheet_include_layout);
        mDistanceTextView = mBottomSheetLayout.findViewById(R.id.distance_text_view);
        mPaceTextView = mBottomSheetLayout.findViewById(R.id.pace_text_view);
        mStepsTextView = mBottomSheetLayout.findViewById(R.id.steps_text_view);
        mChronometer = mBottomSheetLayout.findViewById(R.id.chronometer);

        mResetMapButton = mRootView.findViewById(R.id.reset_map_view_button);
        mStartNewRunButton = mRootView.findViewById(R.id.start_new_run_button);
    }

    /**
     * Set event/click listeners for all the buttons
     * Controls the functionality of the button{s} pause, stop, resume, reset_stats etc.
     **/
    private void setUpClickListeners() {
        // Initialize Play Pause button
        final FloatingActionButton playPauseButton = mControlButtons.findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(v -> {
            // Check if timer is active or inactive
            if (mIsResumed) {
                // Resumed flag to help not draw polyline taking location
                // from LocationEngineListener
                mIsResumed = false;

                // Set the UI
                playPauseButton.setImageResource(R.drawable.ic_play);

                // Pause the chronometer and unregister the listeners
                pauseChronometer();
                unregisterFitnessListenersAndUnsubscribe();

                // Marks the kilometre in progress at the pause, so the kilometre completed after
                // resuming is recorded as null rather than a speed that includes the pause.
                mBlackList = mKilometreCount;

            } else {

                // Set before the listeners are registered again, so points stamped inside the
                // pause are ignored.
                setUpTimeFlag();

                // Set the flag and start the drawing of polyline
                mIsResumed = true;

                // Set the UI
                playPauseButton.setImageResource(R.drawable.ic_pause);

                // Start the chronometer and register the listeners for fitness API
                resumeChronometer();
                registerFitnessListenersAndSubscribe();
            }
        });

        // Initialize stop button
        final FloatingActionButton stopButton = mControlButtons.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(v -> {

            // Stop the timer
            pauseChronometer();

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            mEndMilliseconds = cal.getTimeInMillis();

            // Cancel notification on stop button click
            mNotificationManager.cancel(NOTIFICATION_ID);

            // Unsubscribe the fitness API
            unregisterFitnessListenersAndUnsubscribe();

            // Check if distance was recorded
            if (mDistance > 0) {
                // Calculate average speed

                if (mSpeedList.size() == 0 || mKilometreCount == 1) {
                    Log.d(TAG, "setUpClickListeners, end = " + mEndMilliseconds);
                    float averageSpeed = mDistance
                            * 1000 / (mEndMilliseconds - mStartMilliseconds);
                    Log.d(TAG, "setUpClickListeners: speed : " + averageSpeed);
                    mSpeedList.add(averageSpeed);
                }

                // Stop, insert and read run in that order. The insert needs the stopped session
                // and its end time, and the read looks the inserted session up by its identifier.
                stopAndInsertAndReadSession();
            } else {
                // Nothing was recorded, so the session is stopped with a negative status, which
                // shows the not-saved dialog.
                stopSession(-1);
            }

            // After stopping, location updates no longer move the camera or extend the route.
            mLocationEngine.removeLocationEngineListener(this);

            // Set the drawer to enabled
            mMainActivity.setEnabledDrawer();
        });

        // Initialize reset button
        mResetMapButton.setOnClickListener(v -> {
            if (mOriginLocation != null) {
                setCameraPosition(mOriginLocation);
            }
        });
    }

    /*
     * Session methods
     * */
    public void stopAndInsertAndReadSession() {
        mRootView.findViewById(R.id.saving_session_progress_bar).setVisibility(View.VISIBLE);
        Toast.makeText(mContext, "Saving Session", Toast.LENGTH_LONG).show();

        // continueWithTask runs the next step whether the previous task succeeded or failed, so
        // the insert is attempted even if stopping the session failed.
        stopSession(1)
                .continueWithTask(task -> insertSession())
                .continueWithTask(task -> readSessions());
    }

    private Task<SessionReadResponse> readSessions() {
        // Begin by creating the query.
        SessionReadRequest readRequest = readFitnessSessions();

        // Invoke the SessionsApi to read the session with the sessionReadRequest.
        return Fitness.getSessionsClient(mContext, mGoogleSignInAccount)
                .readSession(readRequest)
                .addOnSuccessListener(response -> {
                    // Get a list of the sessions that match the criteria to check the result.
                    List<Session> sessions = response.getSessions();

                    Log.d(TAG, "Session read was successful. " +
                            "Number of returned sessions is: " + sessions.size());

                    for (Session session : sessions) {
                        // Picks out this run's session by the start-time identifier and the
                        // "running" activity. mCurrentSessionSummary is created only for a match.
                        if (session.getIdentifier() != null &&
                                session.getIdentifier().equals(String.valueOf(mStartMilliseconds)) &&
                                session.getActivity().equals("running")) {

                            // Dump the session details
                            mCurrentSessionSummary = new SessionSummary();
                            dumpSession(session);

                            // Process the data sets for this session
                            List<DataSet> dataSets = response.getDataSet(session);
                            for (DataSet dataSet : dataSets) {
                                dumpDataSet(dataSet);
                            }
                        }

                    }
                    // With no matching session there is nothing to save, and the screen resets.
                    if (mCurrentSessionSummary != null) {
                        updateDatabase();
                    } else {
                        Toast.makeText(mContext, "Session not saved", Toast.LENGTH_LONG).show();
                        mMainActivity.recreate();
                    }
                }).addOnFailureListener(e -> {
                    Log.d(TAG, "Failed to read sessions");
                    Toast.makeText(mContext, "Failed to read sessions", Toast.LENGTH_LONG).show();
                    mMainActivity.recreate();
                });
    }

    private void updateDatabase() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Each user's leaderboard entry is keyed by their Google account id.
        final DatabaseReference databaseReference = database.getReference().child("leaderboard").child(mId);
        databaseReference.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(TAG, "onDataChange");
                        if (dataSnapshot != null) {
                            Log.d(TAG, "onDataChange" + dataSnapshot.toString());
                            LeaderboardPosition userData = updateData(dataSnapshot);
                            // No entry yet, so a first one is written with the run count 1 and
                            // this run's figures. String.valueOf turns a missing photo URL into
                            // "null".
                            if (userData == null) {
                                LeaderboardPosition userDataNew = new LeaderboardPosition(
                                        mGoogleSignInAccount.getDisplayName(),
                                        String.valueOf(mGoogleSignInAccount.getPhotoUrl()),
                                        mCurrentSessionSummary.getDistance(),
                                        mCurrentSessionSummary.getDuration(),
                                        1,
                                        mCurrentSessionSummary.getTopSpeed());
                                databaseReference.setValue(userDataNew);
                            } else {
                                databaseReference.setValue(userData);
                            }
                        }
                        buildSessionSummary();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The run is stored in Fit, so its summary opens without the leaderboard.
                        Log.d(TAG, "onCancelled" + databaseError);
                        buildSessionSummary();
                    }
                }
        );

    }

    /**
     * Returns null when the user has no leaderboard entry yet. Otherwise it returns the stored
     * entry with this run added.
     */
    @Nullable
    private LeaderboardPosition updateData(DataSnapshot dataSnapshot) {
        Log.d(TAG, "updateData:");
        LeaderboardPosition userData =
                dataSnapshot.getValue(LeaderboardPosition.class);
        if (userData != null) {
            Log.d(TAG, userData.toString());
            float distance = userData.getTotalDistance() + mCurrentSessionSummary.getDistance();
            long time = userData.getTotalTime() + mCurrentSessionSummary.getDuration();
            int numberOfRuns = userData.getTotalNumberOfRuns() + 1;
            float topSpeed = userData.getTopSpeed();
            // Top speed keeps the larger of the stored and the new value. Distance, time and run
            // count are summed.
            if (mCurrentSessionSummary.getTopSpeed() > topSpeed) {
                topSpeed = mCurrentSessionSummary.getTopSpeed();
            }
            userData.setTotalDistance(distance);
            userData.setTotalTime(time);
            userData.setTotalNumberOfRuns(numberOfRuns);
            userData.setTopSpeed(topSpeed);
        }
        return userData;
    }

    private void dumpDataSet(DataSet dataSet) {
        for (DataPoint dataPoint : dataSet.getDataPoints()) {
            DataType type = dataPoint.getDataType();
            // The cumulative distance in metres from Google Fit becomes the summary distance.
            if (type.equals(TYPE_DISTANCE_CUMULATIVE)) {
                mCurrentSessionSummary.setDistance(dataPoint.getValue(Field.FIELD_DISTANCE).asFloat());
            } else if (type.equals(AGGREGATE_SPEED_SUMMARY)) {
                float avgSpeed = dataPoint.getValue(Field.FIELD_AVERAGE).asFloat();
                float topSpeed = dataPoint.getValue(Field.FIELD_MAX).asFloat();
                mCurrentSessionSummary.setAverageSpeed(avgSpeed);
                mCurrentSessionSummary.setTopSpeed(topSpeed);
                // Summary paces are always min per km, regardless of MainActivity.mIsKm.
                mCurrentSessionSummary.setAveragePace(QuantityUtils.convertToPaceMinPerKm(avgSpeed));
                mCurrentSessionSummary.setFastestPace(QuantityUtils.convertToPaceMinPerKm(topSpeed));
            }
        }
    }

    private void dumpSession(Session session) {
        mCurrentSessionSummary.setTimeStamp(session.getStartTime(TimeUnit.MILLISECONDS));

        long duration = session.getEndTime(TimeUnit.MILLISECONDS)
                - session.getStartTime(TimeUnit.MILLISECONDS);
        // A negative duration is only logged and is still stored as is.
        if (duration < 0) {
            Log.d(TAG, "Current duration:" + duration);
            Log.d(TAG, TimeUtils.millisToDate(session.getStartTime(TimeUnit.MILLISECONDS)));
        }
        mCurrentSessionSummary.setDuration(duration);
    }

    /**
     * Returns a {@link SessionReadRequest} for total distance accumulated and average
     * speeds during the session.
     *
     * @return The {@link SessionReadRequest} to use when reading data.
     */
    private SessionReadRequest readFitnessSessions() {
        // The interval, session name and identifier must match those used by startSession and
        // insertFitnessSession for the inserted run to be found.
        return new SessionReadRequest.Builder()
                .setTimeInterval(mStartMilliseconds, mEndMilliseconds, TimeUnit.MILLISECONDS)
                .read(TYPE_DISTANCE_CUMULATIVE)
                .read(AGGREGATE_SPEED_SUMMARY)
                .setSessionName("MRC run")
                .setSessionId(String.valueOf(mStartMilliseconds))
                .build();
    }

    /**
     * Stop the current fitness tracking session in the native Google Fit platform.
     * sessions through the Sessions API.
     *
     * @param status negative to show the session not saved dialog after stopping
     */
    public Task<List<Session>> stopSession(int status) {
        // Returns null when no session has been built, so no Google Fit call is made.
        if (mSession == null) {
            return null;
        }
        return Fitness.getSessionsClient(mContext, mGoogleSignInAccount)
                .stopSession(mSession.getIdentifier())
                .addOnSuccessListener(sessions -> {
                    Log.d(TAG, "Stopping Session successful");

                    mMainActivity.mIsSessionStarted = false;
                    mMainActivity.mSession = null;

                    for (Session session : sessions) {
                        if (session.getIdentifier() != null &&
                                session.getIdentifier().equals(mSession.getIdentifier())) {
                            // Replaces the built session with the stopped copy from Google Fit,
                            // which carries the end time used by insertSession. mEndMilliseconds
                            // is overwritten with that end time, replacing the stop-click time.
                            mSession = session;
                            mEndMilliseconds = mSession.getEndTime(TimeUnit.MILLISECONDS);
                        }
                    }
                    // Only a negative status shows the dialog. stopAndInsertAndReadSession passes
                    // 1 and goes on to save instead.
                    if (status < 0) {
                        buildSessionNotSavedDialog();
                    }
                })
                .addOnFailureListener(e -> Log.d(TAG, "Session Stop unsuccessful", e));
    }

    private void buildSessionNotSavedDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.session_not_saved_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    mMainActivity.recreate();
                })
                .create().show();
    }

    private void buildSessionSummary() {
        mRootView.findViewById(R.id.saving_session_progress_bar).setVisibility(View.GONE);
        Intent intent = new Intent(mContext, SessionSummaryActivity.class);
        intent.putExtra("current_session_summary", mCurrentSessionSummary);
        Log.d(TAG, "mCurrentSessionSummary" + mCurrentSessionSummary.toString());
        intent.putExtra("lat_lng_list", mLatLngList);
        if (MainActivity.mIsGroupRun) {
            DatabaseReference databaseReference =
                    FirebaseDatabase.getInstance().getReference().child("group_runs");
            DatabaseReference idReference = databaseReference.child("group_run_result")
                    .child(MainActivity.mGroupRunKey).child(mId);
            GroupRunResult groupRunResult = new GroupRunResult();
            groupRunResult.setName(mGoogleSignInAccount.getDisplayName());
            if (mGoogleSignInAccount.getPhotoUrl() != null) {
                groupRunResult.setPhotoUrl(mGoogleSignInAccount.getPhotoUrl().toString());
            } else {
                // The literal "null" matches what String.valueOf gives for a missing photo URL in
                // updateDatabase.
                groupRunResult.setPhotoUrl("null");
            }
            groupRunResult.setAveragePace(mCurrentSessionSummary.getAveragePace());
            groupRunResult.setAverageSpeed(mCurrentSessionSummary.getAverageSpeed());
            groupRunResult.setDistance(mCurrentSessionSummary.getDistance());
            groupRunResult.setDuration(mCurrentSessionSummary.getDuration());
            groupRunResult.setFastestPace(mCurrentSessionSummary.getFastestPace());
            // The completion callback fires whether the write succeeded or failed. Either way, the
            // group run flags are cleared and the summary opens.
            idReference.setValue(groupRunResult, (databaseError, databaseReference1) -> {
                MainActivity.mIsGroupRun = false;
                MainActivity.mGroupRunKey = null;
                startActivity(intent);
                mMainActivity.recreate();
            });
        } else {
            startActivity(intent);
            // Recreating the activity returns this fragment to its initial state after the summary
            // is launched.
            mMainActivity.recreate();
        }
    }

    private void setUpTimeFlag() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        mTimeFlag = cal.getTimeInMillis();
    }

    // Inner methods

    /**
     * Starts when start new run is pressed
     */
    private void startButtonExecution() {
        // Only the GPS provider counts. Without it, the settings dialog shows and the run does not
        // start.
        if (!isGpsEnabled()) {
            buildAlertMessageNoGps();
        } else {
            setUpMap(mSavedInstanceState);

            // Must come before startChronometer, which uses mRemoteViews and mNotificationManager
            // created here.
            declareNotification();

            startChronometer();

            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);

            // Start the drawing of polyline
            mIsResumed = true;

            // Set up the start time
            setUpStartTime();

            // Register listeners with fitness API
            registerFitnessListenersAndSubscribe();

            // Start the session
            startSession();

            // Set up the UI of views
            mStartNewRunButton.setVisibility(View.GONE);
            mBottomSheetLayout.setVisibility(View.VISIBLE);
            mResetMapButton.setVisibility(View.VISIBLE);

            // Toggles the sheet: expands it unless it is already expanded.
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // mOriginLocation or mMapboxMap may still be null here because the map loads
            // asynchronously. setCameraPosition catches that failure and shows a toast instead.
            setCameraPosition(mOriginLocation);

            // Set up the initial views with zero distance
            setUpInitialViews();

            // Customize the chronometer for aesthetic
            customizeChronometer();
            makeViewsVisible();

            // Set the drawer to disabled, disallows drawer to open anytime
            mMainActivity.setDisabledDrawer();
        }
    }

    private void startSession() {
        // 1.
        // Build the session
        mSession = new Session.Builder()
                .setName("MRC run")
                .setIdentifier(String.valueOf(mStartMilliseconds))
                .setActivity("running")
                .setStartTime(mStartMilliseconds, TimeUnit.MILLISECONDS)
                .build();

        // 2.
        // Start the session
        Fitness.getSessionsClient(mContext, mGoogleSignInAccount)
                .startSession(mSession)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Successfully started session");
                        mMainActivity.mIsSessionStarted = true;
                        mMainActivity.mSession = mSession;
                    } else {
                        Log.d(TAG, "Session start unsuccessful");
                    }
                });
    }

    private void setUpStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        mStartMilliseconds = cal.getTimeInMillis();
        // The first kilometre is timed from the start of the run
        mKilometreStartTimeMarker = mStartMilliseconds;
    }

    private void customizeChronometer() {
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/roboto_slab.ttf");
        mChronometer.setTypeface(typeface);
    }

    private void setUpInitialViews() {
        int distanceString, paceString;

        if (MainActivity.mIsKm) {
            distanceString = R.string.distance_km;
            paceString = R.string.pace_min_km;
        } else {
            distanceString = R.string.distance_mi;
            paceString = R.string.pace_min_mi;
        }
        mDistanceTextView.setText(mContext.getString(distanceString, "0.0"));
        mPaceTextView.setText(mContext.getString(paceString, "--:--"));
        mStepsTextView.setText("0");
    }

    /**
     * To unregister Google Account fitness API source listeners after they are no longer needed.
     */
    public void unregisterFitnessListenersAndUnsubscribe() {
        unregisterListenerAndUnsubscribe(mDistanceListener, TYPE_DISTANCE_DELTA,
                TYPE_DISTANCE_CUMULATIVE);
        unregisterListenerAndUnsubscribe(mSpeedListener, TYPE_SPEED,
                AGGREGATE_SPEED_SUMMARY);

        unregisterListener(mStepsListener, TYPE_STEP_COUNT_DELTA);
    }

    private void unregisterListenerAndUnsubscribe(OnDataPointListener listenerToRemove,
                                                  DataType unregisteredFitnessDataType,
                                                  DataType unsubscribedFitnessDataType) {
        // A null listener means the listeners were never created, because no run has started yet.
        // Nothing is removed.
        if (listenerToRemove == null) {
            return;
        }

        // The unsubscribe runs after the removal completes, whether or not the removal succeeded.
        unregisterListener(listenerToRemove, unregisteredFitnessDataType)
                .continueWithTask(task -> unsubscribeFitnessData(unsubscribedFitnessDataType));
    }

    private Task<Boolean> unregisterListener(OnDataPointListener listenerToRemove,
                                             DataType unregisteredFitnessDataType) {
        return Fitness.getSensorsClient(mContext, mGoogleSignInAccount)
                .remove(listenerToRemove)
                .addOnCompleteListener(task -> {
                    // Removal counts only when the task succeeded and Google Fit returned true.
                    if (task.isSuccessful() && task.getResult()) {
                        Log.d(TAG, unregisteredFitnessDataType.getName() +
                                " listener was removed");
                    } else {
                        Log.d(TAG, unregisteredFitnessDataType.getName() +
                                " listener was not removed", task.getException());
                    }
                });
    }

    private Task<Void> unsubscribeFitnessData(DataType dataType) {

        return Fitness.getRecordingClient(mContext, mGoogleSignInAccount)
                .unsubscribe(dataType)
                .addOnSuccessListener(aVoid -> Log.d(TAG, dataType.getName() + " unsubscribed"))
                .addOnFailureListener(e -> Log.d(TAG, dataType.getName() + " not unsubscribed"));

    }

    private void makeViewsVisible() {
        mControlButtons.setVisibility(View.VISIBLE);
        mDistanceTextView.setVisibility(View.VISIBLE);
        mPaceTextView.setVisibility(View.VISIBLE);
        mStepsTextView.setVisibility(View.VISIBLE);
        mChronometer.setVisibility(View.VISIBLE);
    }

    /**
     * Pause the chronometer and set the remote views of chronometer to notification
     */
    public void pauseChronometer() {
        long currentBase = SystemClock.elapsedRealtime();
        mChronometer.stop();
        // mTimeWhenStopped holds the base minus the current time, which is zero or negative. For
        // example, with base 1000 and a pause at 61000 it is -60000, so on resume the display
        // carries on from 1:00 instead of counting the paused time.
        mTimeWhenStopped = mChronometer.getBase() - currentBase;
        // currentBase + mTimeWhenStopped equals the old base, so the notification chronometer
        // freezes on the same value as the on-screen one.
        mRemoteViews.setChronometer(R.id.notif_chronometer, currentBase + mTimeWhenStopped, null, false);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Resume the chronometer and set the remote views of chronometer to notification
     */
    private void resumeChronometer() {
        // Moves the base forward by the paused interval. Resuming at 200000 after the pause above
        // gives base 140000, so 60 s shows again.
        long base = SystemClock.elapsedRealtime() + mTimeWhenStopped;
        mChronometer.setBase(base);
        mRemoteViews.setChronometer(R.id.notif_chronometer, base, null, true);
        mChronometer.start();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Start the chronometer to keep track of time taken to finish the run
     */
    private void startChronometer() {
        long base = SystemClock.elapsedRealtime();
        mChronometer.setBase(base);
        mChronometer.start();
        mRemoteViews.setChronometer(R.id.notif_chronometer, base, null, true);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Creates a {@link Task} to insert a session into the History API via the SessionsClient.
     * Sessions allow you to tag a certain time interval with an activity.
     */
    private Task<Void> insertSession() {
        // First, create a new session
        SessionInsertRequest insertRequest = insertFitnessSession();

        Log.d(TAG, "Inserting the session in the SessionSummary API");

        // Then, invoke the Sessions API to insert the session.
        return Fitness.getSessionsClient(mContext, mGoogleSignInAccount)
                .insertSession(insertRequest)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "Session was inserted successfully!"))
                .addOnFailureListener(e -> Log.d(TAG, "There was a problem inserting "
                        + "the session: " +
                        e.getLocalizedMessage()));
    }

    /**
     * Returns a {@link SessionInsertRequest} for total distance accumulated and average
     * speeds during the session.
     *
     * @return The {@link SessionInsertRequest} to use when inserting data.
     */
    private SessionInsertRequest insertFitnessSession() {

        // Builds one distance data point and one speed summary data point, each spanning the whole
        // run from mStartMilliseconds to mEndMilliseconds, attached to the stopped session.
        final String packageName = mMainActivity.getPackageName();

        // 1. Data sources for distance cumulative per session
        final DataSource distanceDataSource = new DataSource.Builder()
                .setAppPackageName(packageName)
                .setDataType(TYPE_DISTANCE_CUMULATIVE)
                .setName("distance data source")
                .setType(DataSource.TYPE_DERIVED)
                .build();

        // 2. Data sources for average and fastest speeds per session
        final DataSource speedDataSource = new DataSource.Builder()
                .setAppPackageName(packageName)
                .setDataType(AGGREGATE_SPEED_SUMMARY)
                .setName("speed data source")
                .setType(DataSource.TYPE_DERIVED)
                .build();

        // 3. Data set creation for each data source
        // distance
        DataSet distanceDataSet = DataSet.create(distanceDataSource);

        // speeds
        DataSet speedDataSet = DataSet.create(speedDataSource);


        // 4. Data points for each data set
        // distance
        DataPoint distanceDataPoint = distanceDataSet.createDataPoint()
                .setTimeInterval(mStartMilliseconds, mEndMilliseconds, TimeUnit.MILLISECONDS);

        // The inserted distance is this app's own delta total in metres, not the Google Fit
        // cumulative value.
        distanceDataPoint.getValue(Field.FIELD_DISTANCE).setFloat(mDistance);
        distanceDataSet.add(distanceDataPoint);

        // speeds
        DataPoint speedDataPoint = speedDataSet.createDataPoint()
                .setTimeInterval(mStartMilliseconds, mEndMilliseconds, TimeUnit.MILLISECONDS);

        // calculateAverageSpeedKph returns km/h, and dividing by 3.6 gives m/s. For example, 12
        // km/h becomes 3.33 m/s.
        speedDataPoint.getValue(Field.FIELD_AVERAGE).setFloat(
                QuantityUtils.calculateAverageSpeedKph(
                        mDistance, mStartMilliseconds, mEndMilliseconds) / 3.6f);

        Log.d(TAG, "" + mSpeedList);
        // Skip the blacklisted (null) kilometres
        List<Float> recordedSpeeds = new ArrayList<>(mSpeedList);
        recordedSpeeds.removeAll(Collections.singleton(null));
        float maxSpeed = Collections.max(recordedSpeeds);
        float minSpeed = Collections.min(recordedSpeeds);

        speedDataPoint.getValue(Field.FIELD_MAX).setFloat(maxSpeed);
        speedDataPoint.getValue(Field.FIELD_MIN).setFloat(minSpeed);

        speedDataSet.add(speedDataPoint);

        Log.d(TAG, "returning from insertFitnessSession");
        return new SessionInsertRequest.Builder()
                .setSession(mSession)
                .addDataSet(distanceDataSet)
                .addDataSet(speedDataSet)
                .build();
    }

    /**
     * Build the notification and set its views
     */
    private void declareNotification() {
        // REORDER_TO_FRONT brings the existing MainActivity forward when the notification is
        // tapped.
        Intent intent = new Intent(mMainActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(),
                1, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMainActivity,
                mMainActivity.getString(R.string.mrc_channel_id));

        mRemoteViews = new RemoteViews(mMainActivity.getPackageName(),
                R.layout.notif_view);

        // setOngoing keeps the notification until it is cancelled with NOTIFICATION_ID on stop or
        // in onDestroy.
        mNotification = builder.setAutoCancel(false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(mRemoteViews)
                .setContentTitle("MRC")
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setColor(ContextCompat.getColor(mMainActivity, R.color.colorPrimary))
                .setContentIntent(resultPendingIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setColorized(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        mNotificationManager =
                (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and newer, the notification posts only to an existing channel. The channel
        // id here matches the one given to the builder above.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = mMainActivity.getString(R.string.application_name);
            String id = mMainActivity.getString(R.string.mrc_channel_id);
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(mChannel);
        }

    }

    private boolean isGpsEnabled() {
        final LocationManager manager = (LocationManager)
                mMainActivity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is treated as GPS off.
        return manager != null &&
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void buildAlertMessageNoGps() {
        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(mMainActivity);
        // The dialog cannot be dismissed without going to settings. The user has to press start
        // again afterwards.
        builder.setMessage(R.string.gps_message)
                .setCancelable(false)
                .setPositiveButton(R.string.enable, (dialog, id) -> {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

}
