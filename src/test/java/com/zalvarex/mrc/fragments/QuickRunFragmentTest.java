/*
 * Tests the quick run screen from start to finish. GPS fixes are fed through the shadow
 * LocationManager and sensor readings through SensorsClient.deliver. The tests check the live
 * readouts, the map, the saved summary, and the leaderboard and group run result writes, as well
 * as the paths for no distance, a failed save, GPS off, a missing permission and the miles
 * setting. setUp signs in user 1001, enables GPS and grants location permissions, and single tests
 * undo these where needed. open launches MainActivity, whose start screen holds the fragment under
 * a tag, and the small helpers act on whichever activity the controller currently holds.
 */
package com.zalvarex.mrc.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.fitness.SensorsClient;
import com.google.android.gms.fitness.UnreachableFitHistory;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.FirebaseDatabase;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.activities.SessionSummaryActivity;
import com.zalvarex.mrc.models.GroupRunResult;
import com.zalvarex.mrc.models.LeaderboardPosition;
import com.zalvarex.mrc.models.SessionSummary;
import com.zalvarex.mrc.utils.QuantityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_DELTA;
import static com.google.android.gms.fitness.data.DataType.TYPE_SPEED;
import static com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickRunFragmentTest {

    private Application mApplication;
    private LocationManager mLocationManager;
    private ActivityController<MainActivity> mController;
    /**
     * Fix times start from the clock when the test object is built and advance 2 s per fix, so
     * each location is strictly newer than the one before.
     */
    private long mFixTime = SystemClock.elapsedRealtimeNanos();

    @Before
    public void setUp() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        Phone.signIn(mApplication, "1001", "ann@example.com", "Ann Runner");
        mLocationManager = (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private MainActivity open() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle();
        return mController.get();
    }

    private QuickRunFragment fragment() {
        return (QuickRunFragment) mController.get().getSupportFragmentManager()
                .findFragmentByTag("tag_quick_run_fragment");
    }

    /**
     * Going through mController.get() each time means the helpers still reach the live views after
     * the activity is recreated.
     */
    private void click(int id) {
        mController.get().findViewById(id).performClick();
        Phone.idle();
    }

    private String text(int id) {
        return ((TextView) mController.get().findViewById(id)).getText().toString();
    }

    private static long now() {
        return new Date().getTime();
    }

    /** The phone's sensors report one reading that began at the given time. */
    private static void sense(DataType type, long startMillis, float value) {
        DataPoint point = DataPoint.create(new DataSource.Builder().setDataType(type).build())
                .setTimeInterval(startMillis, startMillis, TimeUnit.MILLISECONDS);
        if (type == TYPE_STEP_COUNT_DELTA) {
            point.getValue(type.getFields().get(0)).setInt((int) value);
        } else {
            point.getValue(type.getFields().get(0)).setFloat(value);
        }
        SensorsClient.deliver(point);
        Phone.idle();
    }

    /**
     * Each fix has 5 m accuracy and the current wall-clock time, and the idle call lets the
     * screen's location listener handle it before returning.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(now());
        mFixTime += TimeUnit.SECONDS.toNanos(2);
        location.setElapsedRealtimeNanos(mFixTime);
        shadowOf(mLocationManager).simulateLocation(location);
        Phone.idle();
    }

    /**
     * The map fragment is looked up by tag inside the quick run fragment's child manager. Its map
     * is only handed over through a callback, which a one-element array captures.
     */
    private MapboxMap map() {
        MapView mapView = (MapView) ((SupportMapFragment) fragment().getChildFragmentManager()
                .findFragmentByTag("com.zalvarex.mrc")).getView();
        MapboxMap[] map = new MapboxMap[1];
        mapView.getMapAsync(mapboxMap -> map[0] = mapboxMap);
        Phone.idle();
        return map[0];
    }

    /**
     * The summary screen is recorded on the application, and the summary travels in it as a
     * Serializable extra under current_session_summary.
     */
    private SessionSummary stopAndGetSummary() {
        click(R.id.stop_button);
        Intent intent = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(SessionSummaryActivity.class.getName(), intent.getComponent().getClassName());
        return (SessionSummary) intent.getSerializableExtra("current_session_summary");
    }

    @Test
    public void runWithPauseEndsInSummaryLeaderboardAndStartScreen() {
        MainActivity activity = open();
        // The start time is read after the start click, so readings stamped start + 1 fall inside
        // the run.
        click(R.id.start_new_run_button);
        long start = now();

        // While a run is going, one notification is posted and the drawer is locked shut.
        assertEquals(1, shadowOf(activity.getSystemService(android.app.NotificationManager.class)).size());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        fix(51.5000, -0.1000);
        fix(51.5010, -0.1000);
        // The route is the second polyline on the map. After two fixes it holds two points, and
        // the camera follows the newest fix.
        assertEquals(2, map().getPolylines().get(1).getPoints().size());
        assertEquals(new LatLng(51.5010, -0.1000), map().getCameraPosition().target);

        // 600 m gives "0.6 km". 2.5 m/s means 1000 / 2.5 = 400 s per km, which is "6:40 /km", and
        // the step count shows as is.
        sense(TYPE_DISTANCE_DELTA, start + 1, 600);
        sense(TYPE_SPEED, start + 1, 2.5f);
        sense(TYPE_STEP_COUNT_DELTA, start + 1, 700);
        assertEquals("0.6 km", text(R.id.distance_text_view));
        assertEquals("6:40 /km", text(R.id.pace_text_view));
        assertEquals("700", text(R.id.steps_text_view));

        // While paused, the 500 m reading and the third fix are dropped. After resuming, the 400 m
        // reading brings the total to 600 + 400 = 1000 m.
        click(R.id.play_pause_button);
        sense(TYPE_DISTANCE_DELTA, now() + 1, 500);
        fix(51.5020, -0.1000);
        assertEquals("0.6 km", text(R.id.distance_text_view));
        assertEquals(2, map().getPolylines().get(1).getPoints().size());
        click(R.id.play_pause_button);
        sense(TYPE_DISTANCE_DELTA, now() + 1, 400);

        SessionSummary summary = stopAndGetSummary();
        assertEquals(1000f, summary.getDistance(), 0.01f);
        assertTrue(summary.getTopSpeed() > 0);
        assertEquals(QuantityUtils.convertToPaceMinPerKm(summary.getTopSpeed()), summary.getFastestPace(), 0.01f);

        // A first run creates the leaderboard entry. Its photo URL is the literal string "null",
        // and its totals equal this one run.
        LeaderboardPosition position = Phone.read("leaderboard/1001", LeaderboardPosition.class);
        assertEquals("Ann Runner", position.getName());
        assertEquals("null", position.getPhotoUrl());
        assertEquals(1000f, position.getTotalDistance(), 0.01f);
        assertEquals(1, position.getTotalNumberOfRuns());
        assertEquals(summary.getDuration(), position.getTotalTime());

        // The main screen is back at its start.
        assertEquals(android.view.View.VISIBLE, mController.get().findViewById(R.id.start_new_run_button).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) mController.get()
                .findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
    }

    @Test
    public void runStartsAfterTheScreenWasTurnedBeforeAnyRun() {
        // Turning the screen before any run must not stop the next run from following GPS fixes.
        open();
        mController.recreate();
        click(R.id.start_new_run_button);
        fix(51.5, -0.1);
        assertEquals(new LatLng(51.5, -0.1), map().getCameraPosition().target);
    }

    @Test
    public void screenClosedDuringARunStopsTakingReadings() {
        open();
        click(R.id.start_new_run_button);
        long start = now();
        // The old fragment is kept so that, after the activity is destroyed, a late reading can be
        // shown to leave its distance at zero.
        QuickRunFragment closed = fragment();
        mController.pause().stop().destroy();
        sense(TYPE_DISTANCE_DELTA, start + 1, 500);
        assertEquals(0f, closed.mDistance, 0f);
    }

    @Test
    public void eachKilometreGetsItsOwnSpeedAndThePausedOneNone() throws Exception {
        open();
        click(R.id.start_new_run_button);
        long start = now();
        // The sleeps let time pass between kilometres. Each 1000 m reading completes one kilometre
        // and adds one list entry, and the kilometre covered across the pause and resume gets
        // null.
        Thread.sleep(1200);
        sense(TYPE_DISTANCE_DELTA, start + 1, 1000);
        Thread.sleep(1200);
        sense(TYPE_DISTANCE_DELTA, now(), 1000);
        click(R.id.play_pause_button);
        click(R.id.play_pause_button);
        sense(TYPE_DISTANCE_DELTA, now() + 1, 1000);
        assertEquals(Arrays.asList(1000f, 1000f, null), fragment().mSpeedList);
    }

    @Test
    public void pointsBeforeTheStartOrInsideAPauseAreIgnored() {
        open();
        // The first reading is stamped a second before the run started. The second is stamped just
        // after the pause click but before the resume. Neither counts, and only the reading after
        // the resume adds its 300 m.
        long beforeStart = now() - 1000;
        click(R.id.start_new_run_button);
        sense(TYPE_DISTANCE_DELTA, beforeStart, 300);
        assertEquals(0f, fragment().mDistance, 0f);

        click(R.id.play_pause_button);
        long insidePause = now();
        click(R.id.play_pause_button);
        sense(TYPE_DISTANCE_DELTA, insidePause - 1, 300);
        assertEquals(0f, fragment().mDistance, 0f);
        sense(TYPE_DISTANCE_DELTA, now() + 1, 300);
        assertEquals(300f, fragment().mDistance, 0f);
    }

    @Test
    public void secondRunIsAddedToTheLeaderboardEntry() {
        // The existing entry holds 5000 m, 1500000 ms, 2 runs and a top speed of 100. An 800 m run
        // must add to the totals (5800 m, 3 runs, summed time) and keep the larger of the two top
        // speeds.
        FirebaseDatabase.getInstance().getReference("leaderboard/1001")
                .setValue(new LeaderboardPosition("Ann Runner", "null", 5000, 1500000, 2, 100f));
        open();
        click(R.id.start_new_run_button);
        long start = now();
        sense(TYPE_DISTANCE_DELTA, start + 1, 800);
        SessionSummary summary = stopAndGetSummary();

        LeaderboardPosition position = Phone.read("leaderboard/1001", LeaderboardPosition.class);
        assertEquals(5800f, position.getTotalDistance(), 0.01f);
        assertEquals(1500000 + summary.getDuration(), position.getTotalTime());
        assertEquals(3, position.getTotalNumberOfRuns());
        assertEquals(Math.max(100f, summary.getTopSpeed()), position.getTopSpeed(), 0f);
    }

    @Test
    public void groupRunResultIsWrittenUnderTheRunKey() {
        // The group run statics are set before opening, as the Run button on the group run card
        // sets them. The result lands under the run key and the user id, and the flag is cleared
        // after the stop.
        MainActivity.mIsGroupRun = true;
        MainActivity.mGroupRunKey = "run1";
        open();
        click(R.id.start_new_run_button);
        long start = now();
        sense(TYPE_DISTANCE_DELTA, start + 1, 500);
        SessionSummary summary = stopAndGetSummary();

        GroupRunResult result = Phone.read("group_runs/group_run_result/run1/1001", GroupRunResult.class);
        assertEquals("Ann Runner", result.getName());
        assertEquals(500f, result.getDistance(), 0f);
        assertEquals(summary.getAveragePace(), result.getAveragePace(), 0f);
        assertFalse(MainActivity.mIsGroupRun);
    }

    @Test
    public void stopWithNoDistanceSaysNotSavedAndResets() {
        open();
        click(R.id.start_new_run_button);
        // Stopping with no distance shows a not-saved dialog. No summary screen opens and no
        // leaderboard entry is written.
        click(R.id.stop_button);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(mApplication.getString(R.string.session_not_saved_message), dialog.getMessage().toString());
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        assertNull(Phone.read("leaderboard/1001", LeaderboardPosition.class));
    }

    @Test
    public void runWhoseSessionWasNotStoredSaysSoAndResets() throws Exception {
        // The overriding insertSession returns a task that has already failed, so the run is
        // reported by toast as not saved and the screen resets to its start.
        new UnreachableFitHistory() {
            @Override
            public Task<Void> insertSession(SessionInsertRequest request) {
                return Tasks.forException(new IOException("No network"));
            }
        }.install();
        open();
        click(R.id.start_new_run_button);
        sense(TYPE_DISTANCE_DELTA, now() + 1, 500);
        click(R.id.stop_button);
        assertEquals("Session not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        assertNull(Phone.read("leaderboard/1001", LeaderboardPosition.class));
        assertEquals(android.view.View.VISIBLE, mController.get().findViewById(R.id.start_new_run_button).getVisibility());
    }

    @Test
    public void gpsOffAsksToEnableItAndStartsNoRun() {
        // With GPS off, pressing start only shows a dialog: the start button stays, and no
        // notification is posted.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = open();
        click(R.id.start_new_run_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.start_new_run_button).getVisibility());
        assertEquals(0, shadowOf(activity.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void locationPermissionIsAskedThroughTheActivityAndTheRunGoesOn() {
        // With both permissions denied, start asks for them through the activity. Granting one and
        // passing the result to the activity lets the run go on, so the next fix moves the camera.
        shadowOf(mApplication).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = open();
        click(R.id.start_new_run_button);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Phone.idle();
        fix(51.5, -0.1);
        assertEquals(new LatLng(51.5, -0.1), map().getCameraPosition().target);
    }

    @Test
    public void readingsFollowTheMilesSetting() {
        // 1609.344 m is one mile, giving "1.0 mi". 2.68224 m/s is 6 mph, which is 10 minutes per
        // mile, shown as "10:00 /mi".
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(mApplication)
                .edit().putString("unit", "mi").commit();
        open();
        click(R.id.start_new_run_button);
        long start = now();
        sense(TYPE_DISTANCE_DELTA, start + 1, 1609.344f);
        sense(TYPE_SPEED, start + 1, 2.68224f);
        assertEquals("1.0 mi", text(R.id.distance_text_view));
        assertEquals("10:00 /mi", text(R.id.pace_text_view));
    }
}
