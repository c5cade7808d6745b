/*
 * Lists completed group runs stored under group_runs/group_run_card in the realtime database. A
 * child listener collects each completed run and its key into two parallel lists. A single-value
 * listener on the same reference builds the RecyclerView once the initial data has loaded, or
 * shows an error message when nothing qualified. The child listener stays attached until
 * onDestroy, so runs added later are still appended to the lists.
 */
package com.zalvarex.mrc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.adapters.GroupRunCardAdapter;
import com.zalvarex.mrc.models.GroupRun;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class GroupRunResultsFragment extends Fragment {
    private View mRootView;
    /**
     * Parallel lists: position i of the key list holds the database key of the run at position i,
     * and both grow together in onChildAdded.
     */
    private final List<GroupRun> mGroupRunCardsList = new ArrayList<>();
    private final List<String> mGroupRunCardsKeyList = new ArrayList<>();
    private DatabaseReference mGroupRunCardListReference;
    private ChildEventListener mGroupRunCardsChildEventListener;
    private ValueEventListener mGroupRunCardsValueEventListener;
    private Context mContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_group_run_results, container, false);
        mContext = getContext();
        setupDatabase();
        return mRootView;
    }

    private void setupDatabase() {
        mGroupRunCardListReference = FirebaseDatabase.getInstance().getReference().child("group_runs").child("group_run_card");

        mGroupRunCardsChildEventListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    GroupRun group = dataSnapshot.getValue(GroupRun.class);
                    // Runs not yet marked completed, or snapshots that map to no GroupRun, are
                    // skipped along with their keys.
                    if (group != null && group.isCompleted()) {
                        mGroupRunCardsList.add(group);
                        mGroupRunCardsKeyList.add(dataSnapshot.getKey());
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        mGroupRunCardsValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                setupRecyclerView();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        mGroupRunCardListReference.addChildEventListener(mGroupRunCardsChildEventListener);
        // The order of these two calls matters: the database delivers child events before value
        // events for the same data, so the initial onChildAdded calls have filled the lists by the
        // time setupRecyclerView runs.
        mGroupRunCardListReference.addListenerForSingleValueEvent(mGroupRunCardsValueEventListener);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = mRootView.findViewById(R.id.group_run_cards_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // An empty list leaves the RecyclerView with no layout manager or adapter and shows the
        // error text instead.
        if (mGroupRunCardsList.size() > 0) {
            GroupRunCardAdapter adapter = new GroupRunCardAdapter(mGroupRunCardsList, mGroupRunCardsKeyList, mContext);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            mRootView.findViewById(R.id.error_message_text_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover a fragment destroyed before onCreateView ran, when neither the
        // reference nor the listeners exist.
        super.onDestroy();
        if (mGroupRunCardsChildEventListener != null)
            mGroupRunCardListReference.removeEventListener(mGroupRunCardsChildEventListener);
        if (mGroupRunCardsValueEventListener != null)
            mGroupRunCardListReference.removeEventListener(mGroupRunCardsValueEventListener);
    }
}
