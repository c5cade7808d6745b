package com.zalvarex.mrc.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.data.Session;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.application.MRC;
import com.zalvarex.mrc.fragments.AboutFragment;
import com.zalvarex.mrc.fragments.DashboardAndHistoryFragment;
import com.zalvarex.mrc.fragments.DevelopersFragment;
import com.zalvarex.mrc.fragments.GroupRunFragment;
import com.zalvarex.mrc.fragments.MarathonFragment;
import com.zalvarex.mrc.fragments.QuickRunFragment;
import com.zalvarex.mrc.fragments.RunningChallengeFragment;
import com.zalvarex.mrc.fragments.SettingsFragment;

/**
 * Launcher: signs the user in, then hosts every screen in one container and opens them from the
 * navigation drawer. Quick Run is the first screen.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final int RC_SIGN_IN = 1;
    /**
     * Key and kilometre value of the unit setting in R.xml.preferences.
     */
    private static final String KEY_UNIT = "unit";
    private static final String UNIT_KM = "km";

    /**
     * True for kilometres, false for miles; read by the screens and adapters when they bind.
     */
    public static boolean mIsKm = true;
    public static boolean mIsGroupRun;
    public static String mGroupRunKey;
    public boolean mIsSessionStarted;
    public Session mSession;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        updateUnit();

        // A recreated activity keeps the screen the fragment manager restores.
        if (savedInstanceState == null) {
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                openFirstScreen();
            } else {
                startActivityForResult(((MRC) getApplication()).mGoogleSignInClient.getSignInIntent(),
                        RC_SIGN_IN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful()) {
                openFirstScreen();
            } else {
                // No screen works without an account: the next launch asks again.
                Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * The drawer restores its checked item here, after onCreate; the title follows it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MenuItem checkedItem = mNavigationView.getCheckedItem();
        if (checkedItem != null) {
            setTitle(checkedItem.getTitle());
        }
    }

    private void openFirstScreen() {
        onNavigationItemSelected(mNavigationView.getMenu().findItem(R.id.nav_quick_run));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        String tag;
        switch (item.getItemId()) {
            case R.id.nav_dashboard_and_history:
                fragment = new DashboardAndHistoryFragment();
                tag = "tag_dashboard_and_history_fragment";
                break;
            case R.id.nav_running_challenge:
                fragment = new RunningChallengeFragment();
                tag = "tag_running_challenge_fragment";
                break;
            case R.id.nav_group_run:
                fragment = new GroupRunFragment();
                tag = "tag_group_run_fragment";
                break;
            case R.id.nav_marathon:
                fragment = new MarathonFragment();
                tag = "tag_marathon_fragment";
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                tag = "tag_settings_fragment";
                break;
            case R.id.nav_about:
                fragment = new AboutFragment();
                tag = "tag_about_fragment";
                break;
            case R.id.nav_developers:
                fragment = new DevelopersFragment();
                tag = "tag_developers_fragment";
                break;
            default:
                fragment = new QuickRunFragment();
                tag = "tag_quick_run_fragment";
        }
        item.setChecked(true);
        setTitle(item.getTitle());
        setFragment(fragment, tag);
        mDrawerLayout.closeDrawers();
        return true;
    }

    public void setFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }

    public void setEnabledDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setDisabledDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Fragments that ask through this activity, as QuickRunFragment does for location, get the
     * answer here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (KEY_UNIT.equals(key)) {
            updateUnit();
        }
    }

    private void updateUnit() {
        mIsKm = UNIT_KM.equals(mPreferences.getString(KEY_UNIT, UNIT_KM));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
