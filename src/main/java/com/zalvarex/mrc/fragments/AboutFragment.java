/*
 * Shows the about screen and, when the connect button is tapped, opens a fixed web page in
 * whatever installed app can view it.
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
import android.widget.ImageButton;

import com.zalvarex.mrc.R;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ImageButton connectWithUsButton = rootView.findViewById(R.id.connect_with_us_button_mrc);
        connectWithUsButton.setOnClickListener((v)->{
                Uri uri = Uri.parse("https://www.facebook.com/example.page/");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // getActivity() is null once the fragment is detached, and resolveActivity returns
                // null when no app handles the link; in either case the tap does nothing instead
                // of throwing ActivityNotFoundException.
                if(getActivity()!=null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
        });
        return rootView;
    }
}
