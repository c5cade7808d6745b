/*
 * Tests the dashboard screen that is reached through the navigation drawer. Its four cards come
 * from the signed-in user's entry under leaderboard in the database, and its session list comes
 * from the Fit session history. storeRun inserts sessions shaped like a finished run,
 * openDashboard launches MainActivity and selects the dashboard menu item, and card reads the
 * quantity text inside one card. The tests cover a user with history, a new user with none, and a
 * failed history read.
 */
package com.zalvarex.mrc.fragments;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.UnreachableFitHistory;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.LeaderboardPosition;
import com.zalvarex.mrc.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.google.android.gms.fitness.data.DataType.AGGREGATE_SPEED_SUMMARY;
import static com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_CUMULATIVE;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardAndHistoryFragmentTest {

    /**
     * One day in milliseconds, used to place stored runs at whole-day offsets from the current
     * time.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Before
    public void setUp() throws Exception {
        // The id signed in here is the key that the first test writes under leaderboard, so the
        // dashboard finds that entry.
        Phone.signIn(RuntimeEnvironment.getApplication(), "1001", "ann@example.com", "Ann Runner");
    }

    /** Stores a run in the Fit history as a finished quick run leaves it. */
    private static void storeRun(long start, float distance, float maxSpeed) {
        // Every stored run lasts exactly 30 minutes, which is why a listed row is expected to read
        // "30m 0s".
        long end = start + TimeUnit.MINUTES.toMillis(30);
        // The start time doubles as the session identifier, so runs stored at different starts
        // stay distinct sessions.
        Session session = new Session.Builder().setName("MRC run").setIdentifier(String.valueOf(start))
                .setActivity("running").setStartTime(start, TimeUnit.MILLISECONDS)
                .setEndTime(end, TimeUnit.MILLISECONDS).build();
        // The distance set holds one point that spans the whole session and carries the run's
        // total distance in metres.
        DataSet distanceSet = DataSet.create(new DataSource.Builder().setDataType(TYPE_DISTANCE_CUMULATIVE).build());
        DataPoint distancePoint = distanceSet.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        distancePoint.getValue(Field.FIELD_DISTANCE).setFloat(distance);
        distanceSet.add(distancePoint);
        // The speed summary holds one point with a fixed average of 2.5 m/s and the given maximum
        // speed.
        DataSet speedSet = DataSet.create(new DataSource.Builder().setDataType(AGGREGATE_SPEED_SUMMARY).build());
        DataPoint speedPoint = speedSet.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        speedPoint.getValue(Field.FIELD_AVERAGE).setFloat(2.5f);
        speedPoint.getValue(Field.FIELD_MAX).setFloat(maxSpeed);
        speedSet.add(speedPoint);
        Fitness.getSessionsClient(null, null).insertSession(new SessionInsertRequest.Builder()
                .setSession(session).addDataSet(distanceSet).addDataSet(speedSet).build());
    }

    private MainActivity openDashboard() {
        // Selecting the menu item with performIdentifierAction goes through the same drawer
        // handler that a tap on the item would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_dashboard_and_history, 0);
        Phone.idle();
        return activity;
    }

    private static String card(MainActivity activity, int cardId) {
        return ((TextView) activity.findViewById(cardId).findViewById(R.id.quantity_text_view)).getText().toString();
    }

    @Test
    public void showsTotalsAndTheLastWeeksRunsNewestFirst() {
        // The entry holds 12345 m, 3723000 ms, 4 runs and a top speed of 4 m/s. These give "12.35
        // km", 1 h 2 min 3 s shown as "01:02:03 hr", "4 runs", and 1000 / 4 = 250 s per km shown
        // as "4:10 /km".
        FirebaseDatabase.getInstance().getReference("leaderboard/1001")
                .setValue(new LeaderboardPosition("Ann Runner", "null", 12345f, 3723000L, 4, 4f));
        // Four runs are stored, from 1, 2, 3 and 9 days ago. The list is expected to hold only two
        // rows: the nine-day-old run lies outside the week, and the two-day-old run, whose max
        // speed is 0, does not appear either.
        long now = new Date().getTime();
        storeRun(now - 3 * DAY, 5000, 4f);
        storeRun(now - DAY, 8000, 3.5f);
        storeRun(now - 9 * DAY, 7000, 3f);
        storeRun(now - 2 * DAY, 6000, 0f);

        MainActivity activity = openDashboard();

        assertEquals("Dashboard & History", activity.getTitle().toString());
        assertEquals("12.35 km", card(activity, R.id.distance_card));
        assertEquals("4:10 /km", card(activity, R.id.fastest_pace_card));
        assertEquals("01:02:03 hr", card(activity, R.id.duration_card));
        assertEquals("4 runs", card(activity, R.id.no_of_runs_card));

        RecyclerView sessions = activity.findViewById(R.id.sessions_recycler_view);
        assertEquals(2, sessions.getAdapter().getItemCount());
        // Row 0 is the one-day-old run (8000 m, shown as "8.0 km") and row 1 is the three-day-old
        // run, so the newest run comes first.
        assertEquals(TimeUtils.millisToDate(now - DAY), Phone.rowText(sessions, 0, R.id.date_text_view));
        assertEquals("Distance: 8.0 km", Phone.rowText(sessions, 0, R.id.distance_text_view));
        assertEquals("Duration: 30m 0s", Phone.rowText(sessions, 0, R.id.duration_text_view));
        assertEquals(TimeUtils.millisToDate(now - 3 * DAY), Phone.rowText(sessions, 1, R.id.date_text_view));
    }

    @Test
    public void newRunnerSeesZerosAndTheEmptyMessage() {
        // With no leaderboard entry and no sessions, the cards show zeros, and the pace card uses
        // an unpadded "0:0". The empty-list message is visible.
        MainActivity activity = openDashboard();
        assertEquals("0.0 km", card(activity, R.id.distance_card));
        assertEquals("0:0 /km", card(activity, R.id.fastest_pace_card));
        assertEquals("0 runs", card(activity, R.id.no_of_runs_card));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message_text_view).getVisibility());
    }

    @Test
    public void failedSessionReadStopsTheSpinnerAndSaysSo() throws Exception {
        // The overriding readSession returns a task that has already failed, so the dashboard's
        // history read fails. The test expects the progress bar to be hidden and a toast to report
        // the failure.
        new UnreachableFitHistory() {
            @Override
            public Task<SessionReadResponse> readSession(SessionReadRequest request) {
                return Tasks.forException(new IOException("No network"));
            }
        }.install();
        MainActivity activity = openDashboard();
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_progress_bar).getVisibility());
        assertEquals("Failed to read sessions", ShadowToast.getTextOfLatestToast());
    }
}
