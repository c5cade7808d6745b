package com.zalvarex.mrc.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.models.GroupRun;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.Calendar;

/**
 * Creates a group run under "group_runs/group_run_card", or, opened with "edit_mode", rewrites the
 * run given in "current_group_run" under "current_group_run_key".
 */
public class CreateAndEditGroupRunActivity extends AppCompatActivity {

    private EditText mVenueEditText, mStartingPlaceEditText, mEndingPlaceEditText;
    private TextView mStartTimeTextView;
    private final Calendar mStartTime = Calendar.getInstance();
    private boolean mIsEditMode;
    private String mGroupRunKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_and_edit_group_run);
        mVenueEditText = findViewById(R.id.venue_edit_text);
        mStartingPlaceEditText = findViewById(R.id.starting_place_edit_text);
        mEndingPlaceEditText = findViewById(R.id.ending_place_edit_text);
        mStartTimeTextView = findViewById(R.id.start_time_text_view);

        mIsEditMode = getIntent().getBooleanExtra("edit_mode", false);
        if (mIsEditMode) {
            GroupRun groupRun = (GroupRun) getIntent().getSerializableExtra("current_group_run");
            mGroupRunKey = getIntent().getStringExtra("current_group_run_key");
            mVenueEditText.setText(groupRun.getVenue());
            mStartingPlaceEditText.setText(groupRun.getStartingPlace());
            mEndingPlaceEditText.setText(groupRun.getEndingPlace());
            mStartTime.setTimeInMillis(groupRun.getStartTime());
        }
        showStartTime();

        findViewById(R.id.date_button).setOnClickListener(clickedView -> new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    mStartTime.set(year, month, dayOfMonth);
                    showStartTime();
                }, mStartTime.get(Calendar.YEAR), mStartTime.get(Calendar.MONTH),
                mStartTime.get(Calendar.DAY_OF_MONTH)).show());
        findViewById(R.id.time_button).setOnClickListener(clickedView -> new TimePickerDialog(this,
                (view, hourOfDay, minute) -> {
                    mStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartTime.set(Calendar.MINUTE, minute);
                    showStartTime();
                }, mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE), false).show());
        findViewById(R.id.save_button).setOnClickListener(clickedView -> saveGroupRun());
    }

    private void showStartTime() {
        mStartTimeTextView.setText(getString(R.string.timestamp_text,
                TimeUtils.millisToDateTime(mStartTime.getTimeInMillis())));
    }

    /**
     * Venue and starting place are required; the ending place may stay empty.
     */
    private void saveGroupRun() {
        String venue = mVenueEditText.getText().toString().trim();
        String startingPlace = mStartingPlaceEditText.getText().toString().trim();
        if (venue.isEmpty()) {
            mVenueEditText.setError(getString(R.string.required_field));
            return;
        }
        if (startingPlace.isEmpty()) {
            mStartingPlaceEditText.setError(getString(R.string.required_field));
            return;
        }
        GroupRun groupRun = new GroupRun(venue, startingPlace,
                mEndingPlaceEditText.getText().toString().trim(), mStartTime.getTimeInMillis());
        DatabaseReference groupRunCards = FirebaseDatabase.getInstance().getReference()
                .child("group_runs").child("group_run_card");
        DatabaseReference groupRunReference = mIsEditMode ? groupRunCards.child(mGroupRunKey) : groupRunCards.push();
        groupRunReference.setValue(groupRun, (databaseError, databaseReference) -> finish());
    }
}
