/*
 * Checks that the run summary screen shows the figures of a passed-in SessionSummary in the unit
 * chosen by the static MainActivity.mIsKm, and that it draws the passed route on its map. The open
 * helper builds the activity from an intent carrying both the summary and the route, and text
 * reads one TextView. The single test opens the screen twice, first in kilometres and then in
 * miles. The test flips the shared static flag, so the @After method puts it back.
 */
package com.zalvarex.mrc.activities;

import android.content.Intent;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.models.SessionSummary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionSummaryActivityTest {

    /**
     * Runs after each test even when an assertion fails, so the miles setting switched on partway
     * through cannot carry into other tests that read the same static flag.
     */
    @After
    public void backToKilometres() {
        MainActivity.mIsKm = true;
    }

    /**
     * Every call uses the same fixed figures: 1500000 ms is 25 minutes, 5000 m is 5 km, and 3.3333
     * m/s is about 12 km/h. The expected strings in the test are derived from these values.
     */
    private static SessionSummaryActivity open(ArrayList<LatLng> route) {
        SessionSummary summary = new SessionSummary();
        summary.setTimeStamp(1700000000000L);
        summary.setDuration(1500000);
        summary.setDistance(5000);
        summary.setAverageSpeed(3.3333f);
        summary.setTopSpeed(4f);
        summary.setAveragePace(5f);
        summary.setFastestPace(4.17f);
        // The route travels as an ArrayList extra next to the summary, so the screen receives the
        // points in the order they were added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionSummaryActivity.class)
                .putExtra("current_session_summary", summary)
                .putExtra("lat_lng_list", route);
        SessionSummaryActivity activity = Robolectric.buildActivity(SessionSummaryActivity.class, intent).setup().get();
        Phone.idle();
        return activity;
    }

    private static String text(SessionSummaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRunsFiguresInTheCurrentUnitAndItsRoute() {
        ArrayList<LatLng> route = new ArrayList<>(Arrays.asList(new LatLng(51.5, -0.1), new LatLng(51.51, -0.1)));
        SessionSummaryActivity activity = open(route);

        // 1500000 ms gives "25m 0s", 5000 m gives "5.0 km" and 3.3333 m/s × 3.6 gives "12.0 kph".
        // A pace of 5 min shows as "5:00", and 4.17 min shows as 4 min plus 0.17 × 60 ≈ 10 s,
        // which is "4:10".
        assertEquals("Duration: 25m 0s", text(activity, R.id.summary_duration_text_view));
        assertEquals("Distance: 5.0 km", text(activity, R.id.summary_distance_text_view));
        assertEquals("Average speed: 12.0 kph", text(activity, R.id.summary_average_speed_text_view));
        assertEquals("Average pace: 5:00 /km", text(activity, R.id.summary_average_pace_text_view));
        assertEquals("Fastest pace: 4:10 /km", text(activity, R.id.summary_fastest_pace_text_view));
        // The map is only handed over through a callback. A one-element array captures it out of
        // the lambda, and the idle call lets the callback run before the array is read.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.summary_map_view)).getMapAsync(mapboxMap -> map[0] = mapboxMap);
        Phone.idle();
        // The first polyline must hold exactly the route points in order, and the camera must be
        // centred on the route's first point.
        assertEquals(route, map[0].getPolylines().get(0).getPoints());
        assertEquals(route.get(0), map[0].getCameraPosition().target);

        // In miles, 5000 / 1609.344 ≈ 3.107, which shows as "3.11 mi". A pace of 5 min/km ×
        // 1.609344 ≈ 8.047 min/mi shows as "8:03", and 12.0 kph / 1.609344 ≈ 7.456 shows as "7.46
        // mph".
        MainActivity.mIsKm = false;
        activity = open(route);
        assertEquals("Distance: 3.11 mi", text(activity, R.id.summary_distance_text_view));
        assertEquals("Average pace: 8:03 /mi", text(activity, R.id.summary_average_pace_text_view));
        assertEquals("Average speed: 7.46 mph", text(activity, R.id.summary_average_speed_text_view));
    }
}
