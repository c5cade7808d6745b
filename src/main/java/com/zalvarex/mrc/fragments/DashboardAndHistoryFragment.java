/*
 * Builds the dashboard for the signed-in Google account from two independent asynchronous sources.
 * A one-off read of the user's leaderboard record in the realtime database fills the running
 * totals and renders four summary cards in kilometres or miles. A Google Fit session read covering
 * the past week turns each session's distance and speed data points into a SessionSummary, keeps
 * only those with positive duration, distance and top speed, and lists them sorted by time. Both
 * flows depend on the account and id set in onCreate and on the views found in onCreateView.
 */
package com.zalvarex.mrc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.adapters.SessionsAdapter;
import com.zalvarex.mrc.models.LeaderboardPosition;
import com.zalvarex.mrc.models.SessionSummary;
import com.zalvarex.mrc.utils.QuantityUtils;
import com.zalvarex.mrc.utils.TimeUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DashboardAndHistoryFragment extends Fragment {
    private static final String TAG = DashboardAndHistoryFragment.class.getSimpleName();
    /**
     * Summaries that passed the filter in readSessions; sorted in place by setUpLayout and then
     * given to the adapter.
     */
    private final List<SessionSummary> mSessionSummaries = new ArrayList<>();
    private View mRootView;
    private GoogleSignInAccount mGoogleSignInAccount;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Totals copied from the leaderboard record; they stay zero when no record exists, so the
     * cards then show zeros.
     */
    private float mTopSpeed;
    private float mTotalDistance;
    private long mTotalDuration;
    private int mTotalNumberOfRuns;
    /**
     * Summary for the session currently being processed; dumpSession and dumpDataSet write into
     * this field instead of returning values.
     */
    private SessionSummary mCurrentSessionSummary;
    /**
     * Key of the user's leaderboard node; null if no account was signed in when onCreate ran.
     */
    private String mId;
    private View mProgressBar;
    /**
     * Kept together with mReference so onDestroy can detach the listener from the same location.
     */
    private ValueEventListener mEventListener;
    private DatabaseReference mReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.dashboard_and_history);
        }
        // The context and account are captured here because onCreateView and both data reads rely
        // on them already being set.
        mContext = getContext();
        if (mContext != null) {
            mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mContext);
        }
        if (mGoogleSignInAccount != null) {
            mId = mGoogleSignInAccount.getId();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dashboard_history, container, false);
        mProgressBar = mRootView.findViewById(R.id.dashboard_progress_bar);

        mRecyclerView = mRootView.findViewById(R.id.sessions_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Both calls only start asynchronous work; the cards and the list fill in later from their
        // callbacks.
        fetchAndPrintTotalQuantities();
        readSessions();
        return mRootView;
    }

    private void setUpLayout() {
        // The adapter receives this same sorted list object.
        Collections.sort(mSessionSummaries, new SessionSummary.SortByTime());

        SessionsAdapter sessionsAdapter = new SessionsAdapter(mSessionSummaries);
        mRecyclerView.setAdapter(sessionsAdapter);
    }

    private void fetchAndPrintTotalQuantities() {
        // Reads leaderboard/<account id>, so mId must already be set by onCreate.
        mReference = FirebaseDatabase.getInstance().getReference().child("leaderboard").child(mId);
        mEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    LeaderboardPosition leaderboardPosition = dataSnapshot.getValue(LeaderboardPosition.class);
                    if (leaderboardPosition != null) {
                        mTopSpeed = leaderboardPosition.getTopSpeed();
                        mTotalNumberOfRuns = leaderboardPosition.getTotalNumberOfRuns();
                        mTotalDuration = leaderboardPosition.getTotalTime();
                        mTotalDistance = leaderboardPosition.getTotalDistance();
                    }
                }
                // Cards are drawn even when no record was found, using whatever the total fields
                // hold.
                displayCards();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // A single-value listener fires once and is then dropped by the database, so later changes
        // to the totals do not redraw the cards.
        mReference.addListenerForSingleValueEvent(mEventListener);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Detaches the listener in case the fragment is destroyed before the one-off read returns.
        mReference.removeEventListener(mEventListener);
    }

    private void displayCards() {
        String distance;
        String pace;
        String defaultPace = "0:0";
        int paceTypeId, distanceTypeId;

        // The unit flag only affects the distance and pace cards; duration and run count have no
        // unit choice.
        if (MainActivity.mIsKm) {
            distance = String.valueOf(QuantityUtils.convertToKilometres(mTotalDistance));
            // A zero top speed has no finite pace, so the fixed 0:0 text is shown instead.
            pace = mTopSpeed != 0 ? QuantityUtils.getPaceNotation(QuantityUtils.convertToPaceMinPerKm(mTopSpeed)) : defaultPace;
            paceTypeId = R.string.pace_min_km;
            distanceTypeId = R.string.distance_km;
        } else {
            distance = String.valueOf(QuantityUtils.convertToMiles(mTotalDistance));
            pace = mTopSpeed != 0 ? QuantityUtils.getPaceNotation(QuantityUtils.convertToPaceMinPerMi(mTopSpeed)) : defaultPace;
            paceTypeId = R.string.pace_min_mi;
            distanceTypeId = R.string.distance_mi;
        }
        displayCard(distance, R.id.distance_card, R.string.distance_card_title, distanceTypeId, R.drawable.ic_distance);
        displayCard(pace, R.id.fastest_pace_card, R.string.top_pace_card_title, paceTypeId, R.drawable.ic_pace);
        displayCard(TimeUtils.millisToHhMmSs(mTotalDuration), R.id.duration_card, R.string.duration_card_title, R.string.hr, R.drawable.ic_chronometer);
        displayCard(String.valueOf(mTotalNumberOfRuns), R.id.no_of_runs_card, R.string.no_of_runs_card_title, R.string.runs, R.drawable.ic_quick_run);
    }

    private void displayCard(String quantity, int cardId, int cardTitleId, int cardUnitId, int iconDrawableId) {
        View card = mRootView.findViewById(cardId);
        TextView titleTextView = card.findViewById(R.id.title_text_view);
        titleTextView.setText(cardTitleId);
        TextView quantityTextView = card.findViewById(R.id.quantity_text_view);
        // cardUnitId is used as a format string with the quantity as its single argument, so the
        // resource decides where the number sits beside its unit.
        quantityTextView.setText(mContext.getString(cardUnitId, quantity));
        ImageView iconImageView = card.findViewById(R.id.icon_image_view);
        iconImageView.setImageResource(iconDrawableId);
    }

    private void readSessions() {
        SessionReadRequest readRequest = readFitnessSessions();

        // Task listeners registered without an executor run on the main thread, which is why the
        // callbacks below can touch views directly.
        Fitness.getSessionsClient(mContext, mGoogleSignInAccount)
                .readSession(readRequest)
                .addOnSuccessListener(response -> {
                    List<Session> sessions = response.getSessions();
                    Log.d(TAG, "Session read was successful. Number of returned sessions is: " + sessions.size());

                    // read each distance (but not activity segment) that belongs to this session
                    for (Session session : sessions) {
                        mCurrentSessionSummary = new SessionSummary();
                        dumpSession(session);

                        // getDataSet(session) returns only this session's data sets, limited to
                        // the two types requested in readFitnessSessions.
                        for (DataSet dataSet : response.getDataSet(session)) {
                            dumpDataSet(dataSet);
                        }
                        // Only sessions with a positive duration, distance and top speed are
                        // listed.
                        if (mCurrentSessionSummary.getDuration() > 0 && mCurrentSessionSummary.getDistance() > 0 && mCurrentSessionSummary.getTopSpeed() > 0) {
                            mSessionSummaries.add(mCurrentSessionSummary);
                        }
                    }
                    mProgressBar.setVisibility(View.GONE);

                    // finishing up
                    if (mSessionSummaries.size() > 0) {
                        setUpLayout();
                    } else {
                        View errorMessageTextView = mRootView.findViewById(R.id.error_message_text_view);
                        errorMessageTextView.setVisibility(View.VISIBLE);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.d(TAG, "Failed to read sessions");
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to read sessions", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Copies values into mCurrentSessionSummary according to each point's type and only logs any
     * other type; when several distance points exist, the last one overwrites the others.
     */
    private void dumpDataSet(DataSet dataSet) {
        for (DataPoint dataPoint : dataSet.getDataPoints()) {
            final DataType dataType = dataPoint.getDataType();
            Log.d(TAG, dataType.getName());
            if (dataType.equals(DataType.TYPE_DISTANCE_CUMULATIVE)) {
                Log.d(TAG, "Type aggregate distance :" + dataPoint.getValue(Field.FIELD_DISTANCE).asFloat());
                mCurrentSessionSummary.setDistance(dataPoint.getValue(Field.FIELD_DISTANCE).asFloat());
            } else if (dataType.equals(DataType.AGGREGATE_SPEED_SUMMARY)) {
                float averageSpeed = dataPoint.getValue(Field.FIELD_AVERAGE).asFloat();
                float maxSpeed = dataPoint.getValue(Field.FIELD_MAX).asFloat();
                Log.d(TAG, String.valueOf(averageSpeed));
                Log.d(TAG, String.valueOf(maxSpeed));
                Log.d(TAG, String.valueOf(QuantityUtils.convertToPaceMinPerKm(averageSpeed)));
                Log.d(TAG, String.valueOf(QuantityUtils.convertToPaceMinPerKm(maxSpeed)));
                mCurrentSessionSummary.setAverageSpeed(averageSpeed);
                mCurrentSessionSummary.setTopSpeed(maxSpeed);
                // Paces are stored in minutes per kilometre whatever unit the cards use.
                mCurrentSessionSummary.setAveragePace(QuantityUtils.convertToPaceMinPerKm(averageSpeed));
                mCurrentSessionSummary.setFastestPace(QuantityUtils.convertToPaceMinPerKm(maxSpeed));
            }
        }
    }

    private void dumpSession(Session session) {
        mCurrentSessionSummary.setTimeStamp(session.getStartTime(TimeUnit.MILLISECONDS));
        Log.d(TAG, String.valueOf(mCurrentSessionSummary.getTimeStamp()));
        // Duration is end minus start in milliseconds; for example, a start of 1,000 and an end of
        // 1,801,000 give 1,800,000, which is 30 minutes, and a result of zero or less later fails
        // the duration check in readSessions.
        long duration = session.getEndTime(TimeUnit.MILLISECONDS) - session.getStartTime(TimeUnit.MILLISECONDS);
        Log.d(TAG, "Current duration:" + duration);

        if (duration > 0) {
            Log.d(TAG, TimeUtils.millisToDate(session.getStartTime(TimeUnit.MILLISECONDS)));
        }
        mCurrentSessionSummary.setDuration(duration);
    }

    /**
     * Only sessions named "MRC run" are returned, together with their cumulative distance and
     * speed summary data.
     */
    private SessionReadRequest readFitnessSessions() {
        // Setting a start and end date using a range of 1 week before this moment.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        long endTime = calendar.getTimeInMillis();
        // Subtracting one WEEK_OF_YEAR moves back seven days and handles the change of year
        // correctly.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = calendar.getTimeInMillis();

        return new SessionReadRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .read(DataType.TYPE_DISTANCE_CUMULATIVE)
                .read(DataType.AGGREGATE_SPEED_SUMMARY)
                .setSessionName("MRC run")
                .build();
    }
}
