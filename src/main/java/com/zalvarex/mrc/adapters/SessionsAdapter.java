/*
 * Lists a user's recorded sessions, one row per summary in list order. The date and the time of
 * day are both formatted from the same timestamp. Each row fills seven text views: date, time,
 * duration, and four labelled values whose numbers and unit suffixes depend on MainActivity.mIsKm
 * when the row is bound. The labels are inline HTML strings with bold and underline tags, not
 * string resources.
 */
package com.zalvarex.mrc.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.SessionSummary;
import com.zalvarex.mrc.utils.QuantityUtils;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.List;

/**
 * Adapter for populating users sessions
 */

public class SessionsAdapter extends RecyclerView
        .Adapter<SessionsAdapter.SessionViewHolder> {

    /**
     * Kept by reference, so changes to this list appear only after the adapter is notified.
     */
    private final List<SessionSummary> mSessionSummaries;

    public SessionsAdapter(List<SessionSummary> sessionSummaries) {
        mSessionSummaries = sessionSummaries;
    }

    @NonNull
    @Override
    public SessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View sessionListItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.session_list_item, parent, false);
        return new SessionViewHolder(sessionListItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SessionViewHolder holder, int position) {
        SessionSummary summary = mSessionSummaries.get(position);
        String date = TimeUtils.millisToDate(summary.getTimeStamp());
        holder.mDateTextView.setText(date);
        String time = TimeUtils.millisToTime(summary.getTimeStamp());
        holder.mTimeTextView.setText(time);
        String duration = TimeUtils.millisToHm(summary.getDuration());
        // Html.fromHtml turns the tags into a bold, underlined label; the duration that follows is
        // plain text.
        holder.mDurationTextView.setText(Html.fromHtml("<b><u>Duration:</u></b> " + duration));

        // Every one of these variables is assigned in both branches before the four setText calls
        // below read them.
        String distance, distUnit, speed, speedUnit, avgPace, avgPaceUnit, fastestPace;
        if (MainActivity.mIsKm) {
            // Stored paces are per kilometre. This branch formats them directly, while the miles
            // branch converts them with minPerKmToMinPerMi first.
            distance = String.valueOf(QuantityUtils.convertToKilometres(summary.getDistance()));
            distUnit = "km";
            speed = String.valueOf(QuantityUtils.convertToKph(summary.getAverageSpeed()));
            speedUnit = "kph";
            avgPace = QuantityUtils.getPaceNotation(summary.getAveragePace());
            avgPaceUnit = "/km";
            fastestPace = QuantityUtils.getPaceNotation(summary.getFastestPace());
        } else {
            distance = String.valueOf(QuantityUtils.convertToMiles(summary.getDistance()));
            // The suffixes set here are appended after a space, giving text such as "5.0 mi".
            distUnit = "mi";
            speed = String.valueOf(QuantityUtils.convertToMph(summary.getAverageSpeed()));
            speedUnit = "mph";
            avgPace = QuantityUtils.getPaceNotation(QuantityUtils.minPerKmToMinPerMi(summary.getAveragePace()));
            avgPaceUnit = "/mi";
            fastestPace = QuantityUtils.getPaceNotation(QuantityUtils.minPerKmToMinPerMi(summary.getFastestPace()));

        }
        holder.mDistanceTextView.setText(Html.fromHtml("<u><b>Distance:</b></u> " + distance + " " + distUnit));
        holder.mAverageSpeedTextView.setText(Html.fromHtml("<u><b>Speed(avg):</b></u> " + speed + " " + speedUnit));
        holder.mAveragePaceTextView.setText(Html.fromHtml("<u><b>Pace(avg):</b></u> " + avgPace + " " + avgPaceUnit));
        // The top pace reuses avgPaceUnit, because both paces share the same per-distance unit in
        // either system.
        holder.mFastestPaceTextView.setText(Html.fromHtml("<u><b>Pace(top):</b></u> " + fastestPace + " " + avgPaceUnit));
    }

    @Override
    public int getItemCount() {
        return mSessionSummaries.size();
    }

    /**
     * Looks up the seven row views once per inflated row, so onBindViewHolder only sets their
     * text.
     */
    static class SessionViewHolder extends RecyclerView.ViewHolder {

        final TextView mDateTextView;
        final TextView mTimeTextView;
        final TextView mDistanceTextView;
        final TextView mAverageSpeedTextView;
        final TextView mAveragePaceTextView;
        final TextView mFastestPaceTextView;
        final TextView mDurationTextView;

        SessionViewHolder(View itemView) {
            super(itemView);
            mDateTextView = itemView.findViewById(R.id.date_text_view);
            mTimeTextView = itemView.findViewById(R.id.time_text_view);
            mDurationTextView = itemView.findViewById(R.id.duration_text_view);
            mDistanceTextView = itemView.findViewById(R.id.distance_text_view);
            mAverageSpeedTextView = itemView.findViewById(R.id.average_speed_text_view);
            mAveragePaceTextView = itemView.findViewById(R.id.average_pace_text_view);
            mFastestPaceTextView = itemView.findViewById(R.id.fastest_pace_text_view);
        }

    }
}
