package com.zalvarex.mrc.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.models.SessionSummary;
import com.zalvarex.mrc.utils.QuantityUtils;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.ArrayList;

/**
 * Shows the figures of the run that just ended, in the current unit, and its route.
 */
public class SessionSummaryActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_summary);

        SessionSummary summary = (SessionSummary) getIntent().getSerializableExtra("current_session_summary");
        ArrayList<LatLng> latLngList = (ArrayList<LatLng>) getIntent().getSerializableExtra("lat_lng_list");

        String distance, speed, averagePace, fastestPace;
        // Paces are stored per kilometre, as in SessionsAdapter.
        if (MainActivity.mIsKm) {
            distance = getString(R.string.distance_km, String.valueOf(QuantityUtils.convertToKilometres(summary.getDistance())));
            speed = getString(R.string.speed_kph, String.valueOf(QuantityUtils.convertToKph(summary.getAverageSpeed())));
            averagePace = getString(R.string.pace_min_km, QuantityUtils.getPaceNotation(summary.getAveragePace()));
            fastestPace = getString(R.string.pace_min_km, QuantityUtils.getPaceNotation(summary.getFastestPace()));
        } else {
            distance = getString(R.string.distance_mi, String.valueOf(QuantityUtils.convertToMiles(summary.getDistance())));
            speed = getString(R.string.speed_mph, String.valueOf(QuantityUtils.convertToMph(summary.getAverageSpeed())));
            averagePace = getString(R.string.pace_min_mi, QuantityUtils.getPaceNotation(QuantityUtils.minPerKmToMinPerMi(summary.getAveragePace())));
            fastestPace = getString(R.string.pace_min_mi, QuantityUtils.getPaceNotation(QuantityUtils.minPerKmToMinPerMi(summary.getFastestPace())));
        }
        setSummaryText(R.id.summary_date_time_text_view, R.string.timestamp_text, TimeUtils.millisToDateTime(summary.getTimeStamp()));
        setSummaryText(R.id.summary_duration_text_view, R.string.summary_duration, TimeUtils.millisToHm(summary.getDuration()));
        setSummaryText(R.id.summary_distance_text_view, R.string.summary_distance, distance);
        setSummaryText(R.id.summary_average_speed_text_view, R.string.summary_average_speed, speed);
        setSummaryText(R.id.summary_average_pace_text_view, R.string.summary_average_pace, averagePace);
        setSummaryText(R.id.summary_fastest_pace_text_view, R.string.summary_fastest_pace, fastestPace);

        MapView mapView = findViewById(R.id.summary_map_view);
        mapView.getMapAsync(mapboxMap -> {
            if (latLngList != null && !latLngList.isEmpty()) {
                mapboxMap.addPolyline(new PolylineOptions().color(Color.parseColor("#FF9800")).width(4).addAll(latLngList));
                mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(latLngList.get(0)));
            }
        });
    }

    private void setSummaryText(int textViewId, int labelId, String value) {
        TextView textView = findViewById(textViewId);
        textView.setText(getString(labelId, value));
    }
}
