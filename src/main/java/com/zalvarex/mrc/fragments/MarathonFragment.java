/*
 * Shows a live countdown to a fixed moment, a background image, and a button that opens an event
 * page in any app able to view it. onCreateView binds the views, setupLayout starts the timer and
 * wires the button, and onDestroyView stops the timer.
 */
package com.zalvarex.mrc.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class MarathonFragment extends Fragment {

    private TextView mCountDownTextView;
    private ImageView mMarathonBackgroundImageView;
    private View mFbEventButton;
    private Context mContext;
    /**
     * Created anew in each setupLayout call and cancelled in onDestroyView.
     */
    private CountDownTimer mCountDownTimer;


    public MarathonFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getContext();
        View rootView = inflater.inflate(R.layout.fragment_marathon, container, false);

        mCountDownTextView = rootView.findViewById(R.id.count_down_text_view);
        mMarathonBackgroundImageView = rootView.findViewById(R.id.marathon_background);
        mFbEventButton = rootView.findViewById(R.id.fb_marathon_button);
        setupLayout();
        return rootView;
    }

    private void setupLayout() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Counts down once per second to the fixed marathon start time (epoch millis)
        mCountDownTimer = new CountDownTimer(1549758600000L - calendar.getTimeInMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownTextView.setText(TimeUtils.millisToDaysHoursMinutesSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();

        Glide.with(this)
                .load(Uri.parse(mContext.getString(R.string.marathon_background_url)))
                .into(mMarathonBackgroundImageView);

        mFbEventButton.setOnClickListener(clickedView -> {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mContext.getString(R.string.fb_marathon_event_url)));
            // resolveActivity returns null when no installed app can handle the link, so the
            // intent is started only when something will receive it; startActivity with no handler
            // would throw.
            if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer ticks into this view, so it stops with it; a new view starts its own.
        mCountDownTimer.cancel();
    }
}
