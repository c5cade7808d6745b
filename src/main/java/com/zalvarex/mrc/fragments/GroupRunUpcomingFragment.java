/*
 * Shows the last group run delivered from the database as a card, and lets admins add, edit,
 * delete and end runs while any user can join a started one. onCreate attaches two listeners to
 * the same group_run_card node. The child listener keeps two parallel lists, runs and their keys,
 * plus a count. The value listener then reads the last entry of those lists and renders it through
 * setUpGroupRunCardLayout and setStartedCardState. The callbacks use views and the admin flag that
 * onCreateView assigns; click handlers act on mLastKey, and onDestroy detaches both listeners.
 */
package com.zalvarex.mrc.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.CreateAndEditGroupRunActivity;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.GroupRun;
import com.zalvarex.mrc.utils.TimeUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupRunUpcomingFragment extends Fragment {

    private static final String TAG = GroupRunFragment.class.getSimpleName();
    private Context mContext;
    private View mProgressbar, mErrorMessageTextView, mRootView, mFloatingActionButton, mGroupRunCard;


    private GoogleSignInAccount mGoogleSignInAccount;

    /**
     * Points at group_runs/group_run_card; both listeners and every write in this class go through
     * it, each write addressed by mLastKey.
     */
    private DatabaseReference mGroupRunCardReference;
    private ChildEventListener mGroupRunCardChildEventListener;
    private ValueEventListener mGroupRunCardValueEventListener;
    /**
     * Set only in onCreateView and only ever to true, when the signed-in email is in the admin
     * array; it gates the add button and the end-run button.
     */
    private boolean mIsAdmin;
    private MainActivity mMainActivity;
    /**
     * The run on display; onDataChange takes it, and mLastKey, from the last slot of the lists.
     */
    private GroupRun mGroupRun;
    private String mLastKey;
    /**
     * Count of entries in the two lists; onChildAdded and onChildRemoved keep it equal to their
     * sizes, and onDataChange uses it to find the last slot.
     */
    private int mSize;
    /**
     * Parallel lists: the run at index i was stored under the key at index i, so changes and
     * removals look up the key list and apply the same index to the run list.
     */
    private final List<GroupRun> mGroupRunMetaDataList = new ArrayList<>();
    private final List<String> mGroupRunMetaDataKeyList = new ArrayList<>();

    public GroupRunUpcomingFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners are attached on every creation: a restored instance starts with empty lists
        // too.
        setupDatabase();
    }

    /**
     * Builds both listeners and attaches the child listener before the value listener, because the
     * value listener only reads what the child listener has already stored.
     */
    private void setupDatabase() {
        mGroupRunCardReference = FirebaseDatabase.getInstance().getReference().child("group_runs")
                .child("group_run_card");

        mGroupRunCardChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // A snapshot with no data only hides the spinner here; the value listener decides
                // between showing the card and showing the empty message.
                if (!dataSnapshot.exists()) {
                    mProgressbar.setVisibility(View.GONE);
                }
                if (dataSnapshot != null) {
                    GroupRun run = dataSnapshot.getValue(GroupRun.class);
                    // Children that do not map to a GroupRun are skipped, so they never take a
                    // slot in either list.
                    if (run != null) {
                        Log.d(TAG, "onChildAdded");
                        mGroupRunMetaDataList.add(run);
                        mGroupRunMetaDataKeyList.add(dataSnapshot.getKey());
                        mSize++;
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildChanged");
                if (dataSnapshot != null) {
                    GroupRun run = dataSnapshot.getValue(GroupRun.class);
                    // The run under the changed key is replaced.
                    mGroupRunMetaDataList.set(mGroupRunMetaDataKeyList.indexOf(dataSnapshot.getKey()), run);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Log.d(TAG, "onChildRemoved");
                    // Drops the removed run and its key together so the two lists and mSize stay
                    // the same length.
                    int index = mGroupRunMetaDataKeyList.indexOf(dataSnapshot.getKey());
                    mGroupRunMetaDataList.remove(index);
                    mGroupRunMetaDataKeyList.remove(index);
                    mSize--;
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };


        // Runs on attach and again after every change under group_run_card, including the writes
        // this class makes, so the card is redrawn each time from the current last entry.
        mGroupRunCardValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.d(TAG, "onDataChange:dataSnapShot != null");
                Log.d(TAG, "Size:" + mSize);
                // With three runs stored, mSize is 3 and index 2, the last one delivered, is
                // shown; after it is deleted mSize is 2 and index 1 is shown, and at 0 the empty
                // message appears instead.
                if (mSize > 0) {
                    mGroupRun = mGroupRunMetaDataList.get(mSize - 1);
                    mLastKey = mGroupRunMetaDataKeyList.get(mSize - 1);
                    if (mGroupRun != null) {
                        Log.d(TAG, "onDataChange");
                        // The add button is hidden while a run is listed; setStartedCardState
                        // shows it again for admins once that run is completed.
                        mFloatingActionButton.setVisibility(View.GONE);
                        setUpGroupRunCardLayout();
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    mErrorMessageTextView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        mGroupRunCardReference.addChildEventListener(mGroupRunCardChildEventListener);
        mGroupRunCardReference.addValueEventListener(mGroupRunCardValueEventListener);

    }

    /**
     * Fills the card from mGroupRun, so it must run after onDataChange has set mGroupRun and
     * mLastKey.
     */
    private void setUpGroupRunCardLayout() {
        mProgressbar.setVisibility(View.GONE);
        mErrorMessageTextView.setVisibility(View.GONE);
        mGroupRunCard.setVisibility(View.VISIBLE);


        TextView timestampTextView = mRootView.findViewById(R.id.group_run_timestamp_text_view);
        TextView venueTextView = mRootView.findViewById(R.id.group_run_venue_text_view);
        TextView routeTextView = mRootView.findViewById(R.id.group_run_route_text_view);

        timestampTextView.setText(mContext.getString(R.string.timestamp_text,
                TimeUtils.millisToDateTime(mGroupRun.getStartTime())));
        venueTextView.setText(mContext.getString(R.string.venue_text, mGroupRun.getVenue()));

        // The route line needs both ends; with an empty ending place the line is cleared rather
        // than showing only the start.
        if (!mGroupRun.getEndingPlace().isEmpty()) {
            routeTextView.setText(mContext.getString(R.string.route_text, mGroupRun.getStartingPlace(),
                    mGroupRun.getEndingPlace()));
        } else {
            routeTextView.setText("");
        }


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Mark the run as started once its start time has passed
        if (calendar.getTimeInMillis() > mGroupRun.getStartTime() && !mGroupRun.isStarted()) {
            // This write fires the listeners again, and the stored run then has started set, so
            // this branch is skipped on the redraw and the write does not repeat; the local copy
            // is updated too so this pass already renders the started state.
            mGroupRunCardReference.child(mLastKey).child("started").setValue(true);
            mGroupRun.setStarted(true);
        }


        setStartedCardState();
    }

    /**
     * Runs that have not started get the default buttons back. Started runs swap them for a status
     * line. A completed run lets an admin add the next run; an active run offers joining it and,
     * for admins, ending it.
     */
    private void setStartedCardState() {

        if (mGroupRun.isStarted()) {
            mRootView.findViewById(R.id.group_run_buttons).setVisibility(View.GONE);
            TextView startedTextView = mRootView.findViewById(R.id.started_text_view);
            startedTextView.setVisibility(View.VISIBLE);

            String startedTextViewString;

            if (mGroupRun.isCompleted()) {
                startedTextViewString = "Completed!";
                mRootView.findViewById(R.id.run_button).setVisibility(View.GONE);
                mRootView.findViewById(R.id.end_run_button).setVisibility(View.GONE);
                if (mIsAdmin) {
                    mFloatingActionButton.setVisibility(View.VISIBLE);
                }
            } else {
                startedTextViewString = "Started!";
                View runButton = mRootView.findViewById(R.id.run_button);
                runButton.setVisibility(View.VISIBLE);
                // Joining sets MainActivity's static group-run flag and key to this run before
                // swapping in QuickRunFragment.
                runButton.setOnClickListener(clickedView -> {
                    MainActivity.mIsGroupRun = true;
                    MainActivity.mGroupRunKey = mLastKey;
                    mMainActivity.setFragment(new QuickRunFragment(), "tag_quick_run_fragment");
                });

                if (mIsAdmin) {
                    View endRunButton = mRootView.findViewById(R.id.end_run_button);
                    endRunButton.setVisibility(View.VISIBLE);
                    // Marks the run completed under its key and then swaps in a new
                    // GroupRunFragment.
                    endRunButton.setOnClickListener(clickedView -> {
                        mGroupRunCardReference.child(mLastKey).child("completed").setValue(true);
                        mMainActivity.setFragment(new GroupRunFragment(), "tag_group_run_fragment");
                    });
                }

            }
            startedTextView.setText(startedTextViewString);
        } else {
            // A run not yet started gets the default buttons back and loses the status line,
            // undoing an earlier started rendering of the same views.
            mRootView.findViewById(R.id.group_run_buttons).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.started_text_view).setVisibility(View.GONE);
        }
    }

    /**
     * Context, account and activity are resolved first because the admin check and every click
     * handler below use them.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        if (mContext != null) {
            mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mContext);
        }
        // The cast requires the host to be MainActivity; setStartedCardState calls setFragment on
        // it.
        mMainActivity = (MainActivity)getActivity();


        List<String> adminEmails = Arrays.asList(getResources().getStringArray(R.array.admin_email_array));

        mRootView = inflater.inflate(R.layout.fragment_group_run_upcoming, container, false);

        mProgressbar = mRootView.findViewById(R.id.group_run_progress_bar);
        mErrorMessageTextView = mRootView.findViewById(R.id.error_message_text_view);
        mFloatingActionButton = mRootView.findViewById(R.id.add_group_run);
        View deleteButton = mRootView.findViewById(R.id.delete_button);
        View editButton = mRootView.findViewById(R.id.edit_button);
        mGroupRunCard = mRootView.findViewById(R.id.group_run_card);


        // A null account or an email outside the admin array leaves mIsAdmin false and the admin
        // controls at their layout visibility.
        if (mGoogleSignInAccount != null && adminEmails.contains(mGoogleSignInAccount.getEmail())) {
            mIsAdmin = true;
            mFloatingActionButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
        }
        ImageView groupRunImageView = mRootView.findViewById(R.id.group_run_image_view);
        Glide.with(this)
                .load(Uri.parse(mContext.getString(R.string.group_run_image_url)))
                .into(groupRunImageView);

        mFloatingActionButton.setOnClickListener(clickedView -> startActivity(new Intent(mContext, CreateAndEditGroupRunActivity.class)));

        // Removing the node fires onChildRemoved and then onDataChange, which shows the new last
        // run or the empty message; the card is hidden at once in the meantime.
        deleteButton.setOnClickListener(clickedView -> {
            mGroupRunCardReference.child(mLastKey).removeValue();
            mGroupRunCard.setVisibility(View.GONE);
            if (mIsAdmin) {
                mFloatingActionButton.setVisibility(View.VISIBLE);
            }
        });

        // Opens the same activity as the add button, flagged for edit mode and carrying the shown
        // run and its key.
        editButton.setOnClickListener(clickedView -> {
            Intent intent = new Intent(mContext, CreateAndEditGroupRunActivity.class);
            intent.putExtra("edit_mode", true);
            intent.putExtra("current_group_run", mGroupRun);
            intent.putExtra("current_group_run_key", mLastKey);
            startActivity(intent);
        });
        return mRootView;
    }

    /**
     * Detaches the listeners attached in onCreate, so no callbacks reach this fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGroupRunCardReference.removeEventListener(mGroupRunCardChildEventListener);
        mGroupRunCardReference.removeEventListener(mGroupRunCardValueEventListener);
    }


}
