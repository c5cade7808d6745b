/*
 * Renders a running-challenge leaderboard from per-user totals, ranking rows by their list
 * position plus one. Each row shows a profile picture, the first word of the name, and a
 * pluralized summary of total distance, total time, best pace and number of runs. The unit system
 * comes from MainActivity.mIsKm at bind time. Best pace is not stored; it is derived from the top
 * speed, and a top speed of zero is handled separately.
 */
package com.zalvarex.mrc.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.LeaderboardPosition;
import com.zalvarex.mrc.utils.QuantityUtils;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.List;

/**
 * Adapter for leader board of running challenge
 */

public class RunningChallengeAdapter extends RecyclerView.Adapter<RunningChallengeAdapter
        .LeaderboardViewHolder> {

    private final Context mContext;
    private final List<LeaderboardPosition> mPositions;

    public RunningChallengeAdapter(Context context, List<LeaderboardPosition> positions) {
        mContext = context;
        mPositions = positions;
    }

    @NonNull
    @Override
    public LeaderboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View leaderboardListItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaderboard_list_item, parent, false);
        return new LeaderboardViewHolder(leaderboardListItem);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardViewHolder holder, int position) {
        LeaderboardPosition leaderboardPosition = mPositions.get(position);
        // The literal text "null" marks a missing photo, and the placeholder is loaded instead.
        // Loading in both branches stops a recycled row from keeping an old picture.
        if (!leaderboardPosition.getPhotoUrl().equals("null")) {
            Glide.with(mContext).load(Uri.parse(leaderboardPosition.getPhotoUrl())).into(holder.mProfilePicLeaderboard);
        } else {
            Glide.with(mContext).load(R.drawable.ic_dummy_user).into(holder.mProfilePicLeaderboard);
        }
        // The rank is one-based and underlined through HTML markup; position 2 produces
        // "<u>3</u>".
        holder.mPositionTextView.setText(Html.fromHtml("<u>" + (position + 1) + "</u>"));
        // Keeps only the text before the first space, so "Ana Lopez" shows as "Ana".
        holder.mNameTextView.setText(leaderboardPosition.getName().split(" ")[0]);

        String duration = TimeUtils.millisToHm(leaderboardPosition.getTotalTime());
        String distance, pace;
        // The run count serves twice: it selects the plural form and is the last format argument.
        int noOfRuns = leaderboardPosition.getTotalNumberOfRuns();
        if (MainActivity.mIsKm) {
            distance = String.valueOf(QuantityUtils.convertToKilometres(leaderboardPosition.getTotalDistance()));
            // This is the pace text shown when the top speed is 0; only a nonzero speed is
            // converted into a pace.
            pace = "0:0";
            if (leaderboardPosition.getTopSpeed() != 0) {
                // convertToPaceMinPerKm turns the top speed into minutes per kilometre, and
                // getPaceNotation then formats that value for display.
                pace = QuantityUtils.getPaceNotation(QuantityUtils.convertToPaceMinPerKm(leaderboardPosition.getTopSpeed()));
            }
            // getQuantityString picks the plural form from noOfRuns. The format arguments are
            // distance, duration, pace and run count, in that order.
            holder.mSummaryTextView.setText(mContext.getResources().getQuantityString(R.plurals.leaderboard_summary_km, noOfRuns, distance, duration, pace, noOfRuns));
        } else {
            distance = String.valueOf(QuantityUtils.convertToMiles(leaderboardPosition.getTotalDistance()));
            pace = "0:0";
            if (leaderboardPosition.getTopSpeed() != 0) {
                // The miles path converts speed straight to minutes per mile, unlike the group run
                // adapters, which convert a stored per-km pace.
                pace = QuantityUtils.getPaceNotation(QuantityUtils.convertToPaceMinPerMi(leaderboardPosition.getTopSpeed()));
            }
            holder.mSummaryTextView.setText(mContext.getResources().getQuantityString(R.plurals.leaderboard_summary_mi, noOfRuns, distance, duration, pace, noOfRuns));
        }
    }

    @Override
    public int getItemCount() {
        return mPositions.size();
    }

    static class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        final TextView mSummaryTextView;
        final TextView mPositionTextView;
        final TextView mNameTextView;
        final ImageView mProfilePicLeaderboard;

        LeaderboardViewHolder(View itemView) {
            super(itemView);
            mSummaryTextView = itemView.findViewById(R.id.leaderboard_summary);
            mPositionTextView = itemView.findViewById(R.id.position_text_view);
            mNameTextView = itemView.findViewById(R.id.name_text_view);
            mProfilePicLeaderboard = itemView.findViewById(R.id.profile_pic_leaderboard);
        }
    }
}
