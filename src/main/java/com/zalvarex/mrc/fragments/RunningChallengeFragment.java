/*
 * Shows the running challenge leaderboard: a podium of the first three entries, a two-column grid
 * of all entries, and a menu to re-sort them. A persistent child listener fills mPositions and a
 * key-to-entry map. A one-time value listener, attached after it, either builds the layout or
 * shows the empty message. Once the adapter exists, later additions and changes refresh the grid
 * in place. Sorting rearranges mPositions itself, the same list the adapter renders, so the
 * podium, grid and scroll position follow each sort.
 */
package com.zalvarex.mrc.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.adapters.RunningChallengeAdapter;
import com.zalvarex.mrc.models.LeaderboardPosition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunningChallengeFragment extends Fragment {

    private static final String TAG = "RunningChallengeFragment";
    /**
     * Null until setUpLayout runs; the child listener refreshes the grid only once it exists.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The list the adapter renders; sorts reorder it in place, so it always holds the current
     * display order.
     */
    private final List<LeaderboardPosition> mPositions = new ArrayList<>();
    /**
     * Maps each database key to the same object stored in mPositions, so an entry can be found
     * after sorts have moved it.
     */
    private final Map<String, LeaderboardPosition> mPositionsByKey = new HashMap<>();
    private View mProgressBar, mRootView;
    private DatabaseReference mDatabaseReference;
    private Context mContext;
    private GoogleSignInAccount mGoogleSignInAccount;
    private ValueEventListener mValueEventListener;
    private ChildEventListener mChildEventListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getContext();
        mRootView = inflater.inflate(R.layout.fragment_running_challenge, container, false);

        mProgressBar = mRootView.findViewById(R.id.leaderboard_loading);

        mRecyclerView = mRootView.findViewById(R.id.leaderboard_recycler_view);
        mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mContext);

        loadDataFromDatabase();
        return mRootView;
    }

    private void loadDataFromDatabase() {
        // The whole leaderboard node; both listeners watch it.
        mDatabaseReference = FirebaseDatabase.getInstance().getReference("leaderboard");
        // onChildAdded appends each position and keeps it under its key; a grid already shown
        // gets the new card at its end.
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    LeaderboardPosition position = dataSnapshot.getValue(LeaderboardPosition.class);
                    if (position != null) {
                        mPositions.add(position);
                        mPositionsByKey.put(dataSnapshot.getKey(), position);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    String key = dataSnapshot.getKey();
                    // The key must already have been added by onChildAdded; the entry is found
                    // wherever the sort has moved it. indexOf returns -1 for an unknown key.
                    int index = mPositions.indexOf(mPositionsByKey.get(key));
                    LeaderboardPosition position = dataSnapshot.getValue(LeaderboardPosition.class);
                    if (position != null) {
                        // The new object replaces the old one both in the list slot and in the
                        // map, so the two still point at the same entry for the next change.
                        mPositions.set(index, position);
                        mPositionsByKey.put(key, position);
                        // A board opened empty has no grid until it is opened again.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };


        mDatabaseReference.addChildEventListener(mChildEventListener);


        // Fires once after the initial children have been delivered
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "All data loaded");
                // The spinner is hidden either way; an empty board shows the message instead of
                // the grid.
                mProgressBar.setVisibility(View.GONE);
                if (mPositions.size() > 0) {
                    setUpLayout();
                } else {
                    View errorMessageTextView = mRootView.findViewById(R.id.error_message_text_view);
                    errorMessageTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Single value event that fires once. The child listener stays attached until onDestroy.
        mDatabaseReference.addListenerForSingleValueEvent(mValueEventListener);
    }

    /**
     * Builds the grid once from the initial entries: two columns, distance order by default,
     * podium and sort menu before the adapter, then a scroll to the user's card.
     */
    private void setUpLayout() {

        // Tells the RecyclerView that item changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(manager);

        Collections.sort(mPositions, new LeaderboardPosition.SortByDistance());


        setUpToppers();
        setUpSortPopUpMenu();


        mAdapter = new RunningChallengeAdapter(mContext, mPositions);
        mRecyclerView.setAdapter(mAdapter);
        scrollToTheRelevantCard();
    }

    /**
     * Matches entries by the signed-in display name; the last match wins, and with no match the
     * grid scrolls to index 0. If the user is third after sorting, userIndex is 2.
     */
    private void scrollToTheRelevantCard() {
        final String userName = mGoogleSignInAccount.getDisplayName();
        int userIndex = 0;
        for (LeaderboardPosition position : mPositions) {
            if (position.getName() != null && position.getName().equals(userName)) {
                userIndex = mPositions.indexOf(position);
            }
        }
        mRecyclerView.smoothScrollToPosition(userIndex);
    }

    private void setUpSortPopUpMenu() {
        View sortButton = mRootView.findViewById(R.id.sort_button);

        // Each click inflates a fresh popup menu anchored to the sort button.
        sortButton.setOnClickListener(clickedView -> {
            PopupMenu popupMenu = new PopupMenu(mContext, sortButton);
            popupMenu.getMenuInflater().inflate(R.menu.pop_up_running_challenge, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.popup_running_challenge_distance:
                        Collections.sort(mPositions, new LeaderboardPosition.SortByDistance());
                        break;
                    case R.id.popup_running_challenge_duration:
                        Collections.sort(mPositions, new LeaderboardPosition.SortByTime());
                        break;
                    case R.id.popup_running_challenge_no_of_runs:
                        Collections.sort(mPositions, new LeaderboardPosition.SortByNumberOfRuns());
                        break;
                    case R.id.popup_running_challenge_top_pace:
                        Collections.sort(mPositions, new LeaderboardPosition.SortByTopSpeed());
                        break;
                }
                // Any choice, even one matching no case, refreshes the podium, grid and scroll
                // position; mAdapter is set by then because the menu can only be clicked after
                // setUpLayout has finished.
                setUpToppers();
                mAdapter.notifyDataSetChanged();
                scrollToTheRelevantCard();
                return true;
            });
            popupMenu.show();
        });
    }

    /**
     * Fills only as many podium slots as there are entries; with two entries the third slot keeps
     * whatever the layout or an earlier call put there.
     */
    private void setUpToppers() {
        if (mPositions.size() > 0) {
            CircleImageView topperPicImageView = mRootView.findViewById(R.id.topper_pic_1);
            TextView topperNameTextView = mRootView.findViewById(R.id.topper_1_name);
            setTopper(topperPicImageView, mPositions.get(0), topperNameTextView);
        }
        if (1 < mPositions.size()) {
            CircleImageView topperPicImageView = mRootView.findViewById(R.id.topper_pic_2);
            TextView topperNameTextView = mRootView.findViewById(R.id.topper_2_name);
            setTopper(topperPicImageView, mPositions.get(1), topperNameTextView);
        }
        if (2 < mPositions.size()) {
            CircleImageView topperPicImageView = mRootView.findViewById(R.id.topper_pic_3);
            TextView topperNameTextView = mRootView.findViewById(R.id.topper_3_name);
            setTopper(topperPicImageView, mPositions.get(2), topperNameTextView);
        }

    }

    private void setTopper(CircleImageView topperPicImageView,
                           LeaderboardPosition position, TextView topperNameTextView) {
        // A photo URL equal to the string "null" gets the bundled placeholder drawable; any other
        // value is loaded as a URI.
        if (!position.getPhotoUrl().equals("null")) {
            Glide.with(mContext)
                    .load(Uri.parse(position.getPhotoUrl()))
                    .into(topperPicImageView);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.ic_dummy_user)
                    .into(topperPicImageView);
        }
        topperNameTextView.setText(position.getName());
    }

    /**
     * Detaches both listeners; the child listener would otherwise keep changing the lists after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabaseReference.removeEventListener(mValueEventListener);
        mDatabaseReference.removeEventListener(mChildEventListener);
    }
}
