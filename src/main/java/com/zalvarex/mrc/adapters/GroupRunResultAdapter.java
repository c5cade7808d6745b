/*
 * Renders a leaderboard of group run results, one row per result. The rank shown is the list
 * position plus one, so ordering the list is up to the caller. Each row loads a profile picture
 * with Glide, shows the first word of the name, and builds one summary string from distance,
 * duration, both paces and speed. The unit system is read from the static MainActivity.mIsKm at
 * bind time, so rows bound before and after a change can differ until the list is rebound.
 */
package com.zalvarex.mrc.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.GroupRunResult;
import com.zalvarex.mrc.utils.QuantityUtils;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.List;

/**
 * Adapter for populating leaderboard for group run results
 */

public class GroupRunResultAdapter extends RecyclerView.Adapter<GroupRunResultAdapter
        .GroupRunResultViewHolder> {

    private final Context mContext;
    private final List<GroupRunResult> mGroupRunResults;

    public GroupRunResultAdapter(Context context, List<GroupRunResult> groupRunResults) {
        mContext = context;
        mGroupRunResults = groupRunResults;
    }

    @NonNull
    @Override
    public GroupRunResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View groupRunResultView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaderboard_list_item, parent, false);
        return new GroupRunResultViewHolder(groupRunResultView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupRunResultViewHolder holder, int position) {
        GroupRunResult result = mGroupRunResults.get(position);

        // A photo URL equal to the literal text "null" means there is no photo, and the
        // placeholder drawable is loaded instead. One of the two loads always runs, so a recycled
        // row never keeps the previous user's picture.
        if (!result.getPhotoUrl().equals("null")) {
            Glide.with(mContext).load(Uri.parse(result.getPhotoUrl())).into(holder.mProfilePicLeaderboard);
        } else {
            Glide.with(mContext).load(R.drawable.ic_dummy_user).into(holder.mProfilePicLeaderboard);
        }
        // The rank is one-based: position 0 shows "1". The underline span covers the whole string,
        // so "10" is underlined under both digits.
        SpannableString spannableString = new SpannableString(String.valueOf(position + 1));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        holder.mPositionTextView.setText(spannableString);

        // Only the text before the first space is shown, so "Ana Lopez" appears as "Ana"; a name
        // with no space is shown whole.
        holder.mNameTextView.setText(result.getName().split(" ")[0]);

        // Duration is formatted the same way in both unit systems.
        String duration = TimeUtils.millisToHm(result.getDuration());

        String distance, fastestPace, averagePace, speed;
        // Stored paces are in minutes per kilometre. The km branch formats them directly, while
        // the miles branch first converts them with minPerKmToMinPerMi. Distance and speed are
        // converted from their stored units in both branches.
        if (MainActivity.mIsKm) {
            distance = String.valueOf(QuantityUtils.convertToKilometres(result.getDistance()));
            fastestPace = QuantityUtils.getPaceNotation(result.getFastestPace());
            averagePace = QuantityUtils.getPaceNotation(result.getAveragePace());
            speed = String.valueOf(QuantityUtils.convertToKph(result.getAverageSpeed()));
            // Five format arguments are passed in order: distance, duration, fastest pace, average
            // pace and speed. The km and mi summary strings receive the same order.
            holder.mSummaryTextView.setText(mContext.getString(R.string
                            .group_run_result_summary_km, distance, duration, fastestPace,
                    averagePace, speed));
        } else {
            distance = String.valueOf(QuantityUtils.convertToMiles(result.getDistance()));
            fastestPace = QuantityUtils.getPaceNotation(QuantityUtils.minPerKmToMinPerMi(result.getFastestPace()));
            averagePace = QuantityUtils.getPaceNotation(QuantityUtils.minPerKmToMinPerMi(result.getAveragePace()));
            speed = String.valueOf(QuantityUtils.convertToMph(result.getAverageSpeed()));
            holder.mSummaryTextView.setText(mContext.getString(R.string
                            .group_run_result_summary_mi, distance, duration, fastestPace,
                    averagePace, speed));
        }
    }

    @Override
    public int getItemCount() {
        return mGroupRunResults.size();
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up the four row views once per
     * inflated row, so binding does no view lookups.
     */
    static class GroupRunResultViewHolder extends RecyclerView.ViewHolder {

        final TextView mSummaryTextView;
        final TextView mPositionTextView;
        final TextView mNameTextView;
        final ImageView mProfilePicLeaderboard;

        GroupRunResultViewHolder(View itemView) {
            super(itemView);
            mSummaryTextView = itemView.findViewById(R.id.leaderboard_summary);
            mPositionTextView = itemView.findViewById(R.id.position_text_view);
            mNameTextView = itemView.findViewById(R.id.name_text_view);
            mProfilePicLeaderboard = itemView.findViewById(R.id.profile_pic_leaderboard);
        }
    }

}
