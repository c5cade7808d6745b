/*
 * Shows the developers' contact links: three image buttons share one click handler, which picks a
 * link string by view id and passes it to createIntent; createIntent opens an email composer for
 * mailto links and a viewer for anything else.
 */
package com.zalvarex.mrc.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.mrc.R;

public class DevelopersFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_developers, container, false);
        View fb = rootView.findViewById(R.id.fb_image_button);
        View gmail = rootView.findViewById(R.id.gmail_image_button);
        View insta = rootView.findViewById(R.id.instagram_image_button);
        fb.setOnClickListener(this);
        gmail.setOnClickListener(this);
        insta.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A click on a view id not listed here falls through and opens nothing.
        switch (v.getId()) {
            case R.id.fb_image_button:
                createIntent(getString(R.string.fb_codeblade));
                break;
            case R.id.gmail_image_button:
                createIntent(getString(R.string.code_blade_email));
                break;
            case R.id.instagram_image_button:
                createIntent(getString(R.string.insta_codeblade));
                break;
        }
    }

    private void createIntent(String url) {
        Intent intent;
        // A string containing mailto gets ACTION_SENDTO, so only apps that can compose email are
        // offered, not a browser.
        if(url.contains("mailto")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        }
        else {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // Nothing happens when the fragment is detached or no installed app can handle the intent.
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
