/*
 * Shows the settings screen, built entirely from the preferences XML resource when the fragment is
 * asked for its preferences.
 */
package com.zalvarex.mrc.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.zalvarex.mrc.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    public SettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }
}
