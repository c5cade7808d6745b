package com.zalvarex.mrc.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.widget.TextView;

import com.pusher.pushnotifications.PushNotifications;
import com.zalvarex.mrc.Phone;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application mApplication = RuntimeEnvironment.getApplication();

    private MainActivity signInAndOpen() throws Exception {
        Phone.signIn(mApplication, "1001", "ann@example.com", "Ann Runner");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        return activity;
    }

    private static Fragment open(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        Phone.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets an installed app answer the intent, as a browser or mail app would. */
    private void installHandlerFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(mApplication.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent clickAndGetStarted(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appStartsOnQuickRunForSignedInUser() throws Exception {
        assertTrue(PushNotifications.getDeviceInterests().contains("group_run_notifications"));
        assertNotNull(MRC.mRequestQueue);
        MainActivity activity = signInAndOpen();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_quick_run_fragment") instanceof QuickRunFragment);
        assertEquals("Quick Run", activity.getTitle().toString());
    }

    @Test
    public void withNoAccountItAsksForSignInAndOpensNothingWhenThatFails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signIn.getComponent().getClassName());

        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        Phone.idle();
        assertEquals(mApplication.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityShowsTheCheckedScreensTitle() throws Exception {
        Phone.signIn(mApplication, "1001", "ann@example.com", "Ann Runner");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open(controller.get(), R.id.nav_group_run);
        controller.recreate();
        assertEquals("Group Run", controller.get().getTitle().toString());
    }

    @Test
    public void drawerOpensEveryScreenUnderItsTitle() throws Exception {
        MainActivity activity = signInAndOpen();
        int[] items = {R.id.nav_dashboard_and_history, R.id.nav_running_challenge, R.id.nav_group_run,
                R.id.nav_marathon, R.id.nav_settings, R.id.nav_about, R.id.nav_developers, R.id.nav_quick_run};
        Class<?>[] screens = {DashboardAndHistoryFragment.class, RunningChallengeFragment.class,
                GroupRunFragment.class, MarathonFragment.class, SettingsFragment.class, AboutFragment.class,
                DevelopersFragment.class, QuickRunFragment.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(activity, items[i]).getClass());
            assertEquals(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                    .findItem(items[i]).getTitle(), activity.getTitle());
        }
    }

    @Test
    public void unitSettingSwitchesBetweenMilesAndKilometres() throws Exception {
        MainActivity activity = signInAndOpen();
        assertTrue(MainActivity.mIsKm);
        SettingsFragment settings = (SettingsFragment) open(activity, R.id.nav_settings);
        ListPreference unit = (ListPreference) settings.findPreference("unit");
        unit.setValue("mi");
        assertFalse(MainActivity.mIsKm);
        unit.setValue("km");
        assertTrue(MainActivity.mIsKm);
    }

    @Test
    public void aboutConnectOpensTheClubPageWhenAnAppCanShowIt() throws Exception {
        MainActivity activity = signInAndOpen();
        open(activity, R.id.nav_about);
        assertNull(clickAndGetStarted(activity, R.id.connect_with_us_button_mrc));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/"));
        installHandlerFor(view);
        assertTrue(view.filterEquals(clickAndGetStarted(activity, R.id.connect_with_us_button_mrc)));
    }

    @Test
    public void developersLinksOpenPagesAndMail() throws Exception {
        MainActivity activity = signInAndOpen();
        open(activity, R.id.nav_developers);
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(mApplication.getString(R.string.fb_codeblade)));
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse(mApplication.getString(R.string.insta_codeblade)));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(mApplication.getString(R.string.code_blade_email)));
        installHandlerFor(facebook);
        installHandlerFor(instagram);
        installHandlerFor(mail);
        assertTrue(facebook.filterEquals(clickAndGetStarted(activity, R.id.fb_image_button)));
        assertTrue(instagram.filterEquals(clickAndGetStarted(activity, R.id.instagram_image_button)));
        assertTrue(mail.filterEquals(clickAndGetStarted(activity, R.id.gmail_image_button)));
    }

    @Test
    public void marathonShowsItsCountdownAndOpensTheEventPage() throws Exception {
        MainActivity activity = signInAndOpen();
        open(activity, R.id.nav_marathon);
        assertTrue(((TextView) activity.findViewById(R.id.count_down_text_view)).getText().toString()
                .matches("\\d+d \\d+h \\d+m \\d+s"));
        Intent event = new Intent(Intent.ACTION_VIEW, Uri.parse(mApplication.getString(R.string.fb_marathon_event_url)));
        installHandlerFor(event);
        assertTrue(event.filterEquals(clickAndGetStarted(activity, R.id.fb_marathon_button)));
    }
}
