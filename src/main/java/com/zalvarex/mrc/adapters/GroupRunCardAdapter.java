/*
 * Shows each group run as a card in a RecyclerView and opens a result screen when a card is
 * tapped. Two parallel lists are held. The run list supplies the card text by position. The key
 * list, at the same index, supplies the "group_run_key" extra passed to GroupRunResultActivity.
 * The item count comes from the run list alone, so the key list needs an entry at every index the
 * run list has, in the same order. Both lists are kept by reference, not copied.
 */
package com.zalvarex.mrc.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.GroupRunResultActivity;
import com.zalvarex.mrc.models.GroupRun;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.List;

/**
 * Adapter class for populating group run cards
 */

public class GroupRunCardAdapter extends RecyclerView
        .Adapter<GroupRunCardAdapter.GroupRunCardViewHolder> {

    /**
     * Indexed in step with mGroupRunCardKeys; its size sets how many cards are shown.
     */
    private final List<GroupRun> mGroupRunCards;
    /**
     * Key for the run at the same index, read only when a card is tapped.
     */
    private final List<String> mGroupRunCardKeys;
    /**
     * Serves two jobs: formatting the card strings in bind and launching the result activity from
     * the click listener.
     */
    private final Context mContext;

    public GroupRunCardAdapter(List<GroupRun> groupRunCards, List<String> groupRunCardKeys,
                               Context context) {
        mGroupRunCards = groupRunCards;
        mGroupRunCardKeys = groupRunCardKeys;
        mContext = context;
    }

    @NonNull
    @Override
    public GroupRunCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View groupRunCardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_run_card, parent, false);
        return new GroupRunCardViewHolder(groupRunCardView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupRunCardViewHolder holder, int position) {
        // Binding is handed to the holder, which reads the run at this position from the adapter's
        // list.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mGroupRunCards.size();
    }

    class GroupRunCardViewHolder extends RecyclerView.ViewHolder {

        final TextView mVenueTextView;
        final TextView mDateTimeTextView;
        final TextView mRouteTextView;

        GroupRunCardViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per inflated card, not on each bind. It therefore reads the
            // position at click time, so a recycled card opens the run it currently shows.
            itemView.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                Intent intent = new Intent(mContext, GroupRunResultActivity.class);
                intent.putExtra("group_run_key",
                        mGroupRunCardKeys.get(adapterPosition));
                mContext.startActivity(intent);
            });
            mVenueTextView = itemView.findViewById(R.id.venue_text_view);
            mDateTimeTextView = itemView.findViewById(R.id.date_time_text_view);
            mRouteTextView = itemView.findViewById(R.id.route_text_view);
        }

        /**
         * Fills the three text views from the run at this position. The start time in milliseconds
         * is formatted by TimeUtils into the timestamp string, and the route string takes the
         * starting and ending places as two format arguments.
         */
        void bind(int position) {
            GroupRun card = mGroupRunCards.get(position);
            mDateTimeTextView.setText(mContext.getString(R.string.timestamp_text,
                    TimeUtils.millisToDateTime(card.getStartTime())));
            mVenueTextView.setText(mContext.getString(R.string.venue_text, card.getVenue()));
            mRouteTextView.setText(mContext.getString(R.string.route_text,
                    card.getStartingPlace(), card.getEndingPlace()));
        }

    }

}
