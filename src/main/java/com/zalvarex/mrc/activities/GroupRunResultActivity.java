package com.zalvarex.mrc.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.adapters.GroupRunResultAdapter;
import com.zalvarex.mrc.models.GroupRunResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the results of one group run, fastest duration first; the menu re-orders them by fastest
 * or average pace.
 */
public class GroupRunResultActivity extends AppCompatActivity {

    private final List<GroupRunResult> mGroupRunResults = new ArrayList<>();
    private Comparator<GroupRunResult> mComparator = new GroupRunResult.SortByDuration();
    private RecyclerView.Adapter mAdapter;
    private DatabaseReference mGroupRunResultReference;
    private ChildEventListener mChildEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_run_result);

        RecyclerView recyclerView = findViewById(R.id.group_run_result_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupRunResultAdapter(this, mGroupRunResults);
        recyclerView.setAdapter(mAdapter);

        mGroupRunResultReference = FirebaseDatabase.getInstance().getReference().child("group_runs")
                .child("group_run_result").child(getIntent().getStringExtra("group_run_key"));
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                GroupRunResult result = dataSnapshot.getValue(GroupRunResult.class);
                if (result != null) {
                    mGroupRunResults.add(result);
                    sortResults();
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
        mGroupRunResultReference.addChildEventListener(mChildEventListener);
        // Fires after the results already there have been added.
        mGroupRunResultReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                findViewById(R.id.group_run_result_progress_bar).setVisibility(View.GONE);
                if (mGroupRunResults.isEmpty()) {
                    findViewById(R.id.error_message_text_view).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void sortResults() {
        Collections.sort(mGroupRunResults, mComparator);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_run_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_by_duration:
                mComparator = new GroupRunResult.SortByDuration();
                break;
            case R.id.sort_by_fastest_pace:
                mComparator = new GroupRunResult.SortByFastestPace();
                break;
            case R.id.sort_by_average_pace:
                mComparator = new GroupRunResult.SortByAveragePace();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        sortResults();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGroupRunResultReference.removeEventListener(mChildEventListener);
    }
}
