/*
 * Tests the group run section. Its Upcoming tab shows one card for the current run, which the
 * admin account can add, edit, delete and end. Its Results tab lists completed runs, and the
 * result screen ranks runners. Cards live under group_runs/group_run_card and results under
 * group_runs/group_run_result in the database. storeRun writes cards directly, openGroupRun signs
 * in and opens the section from the drawer, tab finds a child tab's view, and openForm follows the
 * intent started by a card button into the create and edit activity. The signed-in email decides
 * whether the admin controls appear.
 */
package com.zalvarex.mrc.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.CreateAndEditGroupRunActivity;
import com.zalvarex.mrc.activities.GroupRunResultActivity;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.GroupRun;
import com.zalvarex.mrc.models.GroupRunResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupRunTest {

    private static final String CARDS = "group_runs/group_run_card";
    /**
     * The controller is kept so that a test can recreate the activity, as when the screen is
     * turned, and then read the new instance.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    /**
     * Every caller signs in with the same id; only the email changes, which switches between the
     * admin view and a plain runner's view.
     */
    private void openGroupRun(String email) throws Exception {
        Phone.signIn(RuntimeEnvironment.getApplication(), "2002", email, "Ann Runner");
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        ((NavigationView) mActivity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_group_run, 0);
        Phone.idle();
    }

    /**
     * The group run fragment in the container holds its tabs as child fragments. This returns the
     * view of the first tab of the requested class. If no such tab is attached, it throws an
     * AssertionError that names the class.
     */
    private View tab(Class<? extends Fragment> type) {
        Fragment groupRun = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment page : groupRun.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Writes the card fields, then the completed flag as a separate child. The started flag is
     * never written here, and one test expects the screen itself to set it once the start time has
     * passed.
     */
    private static void storeRun(String key, long startTime, boolean completed) {
        DatabaseReference run = FirebaseDatabase.getInstance().getReference(CARDS).child(key);
        run.setValue(new GroupRun("Hyde Park", "Speakers' Corner", "Serpentine", startTime));
        run.child("completed").setValue(completed);
    }

    /**
     * Robolectric records started activities instead of launching them. The form is therefore
     * built by hand from the recorded intent, so add and edit open it with whatever extras the
     * button supplied.
     */
    private CreateAndEditGroupRunActivity openForm(View upcoming, int buttonId) {
        upcoming.findViewById(buttonId).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return Robolectric.buildActivity(CreateAndEditGroupRunActivity.class, intent).setup().get();
    }

    /**
     * An empty end place means the run has no route end. The idle call after the save click lets
     * the database write and the card listeners finish before the test asserts.
     */
    private static void fillAndSave(CreateAndEditGroupRunActivity form, String venue, String start, String end) {
        ((EditText) form.findViewById(R.id.venue_edit_text)).setText(venue);
        ((EditText) form.findViewById(R.id.starting_place_edit_text)).setText(start);
        ((EditText) form.findViewById(R.id.ending_place_edit_text)).setText(end);
        form.findViewById(R.id.save_button).performClick();
        Phone.idle();
    }

    @Test
    public void adminCreatesEditsAndDeletesTheUpcomingRun() throws Exception {
        // With no card stored, the admin first sees the empty-state message on the Upcoming tab.
        openGroupRun("admin@example.com");
        View upcoming = tab(GroupRunUpcomingFragment.class);
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.error_message_text_view).getVisibility());

        CreateAndEditGroupRunActivity form = openForm(upcoming, R.id.add_group_run);
        // The date is set to January 15 of next year, so the new run is in the future and not yet
        // started. Month 0 (January) is checked again on the saved start time.
        form.findViewById(R.id.date_button).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        fillAndSave(form, "Hyde Park", "Speakers' Corner", "");
        assertTrue(form.isFinishing());

        // The save creates its own key, so the test reads the whole card map and takes its first
        // key; only one card exists at this point.
        Map<?, ?> cards = Phone.read(CARDS, Map.class);
        String key = (String) cards.keySet().iterator().next();
        GroupRun saved = Phone.read(CARDS + "/" + key, GroupRun.class);
        assertFalse(saved.isStarted() || saved.isCompleted());
        assertEquals(0, new Date(saved.getStartTime()).getMonth());
        assertEquals("Venue: Hyde Park", text(upcoming, R.id.group_run_venue_text_view));
        // With no ending place, the route line is expected to be empty rather than partly filled.
        assertEquals("", text(upcoming, R.id.group_run_route_text_view));

        // Edit opens the form prefilled with the stored venue. Saving writes back under the same
        // key, so the card map still holds a single entry.
        form = openForm(upcoming, R.id.edit_button);
        assertEquals("Hyde Park", text(form.findViewById(android.R.id.content), R.id.venue_edit_text));
        fillAndSave(form, "Regent's Park", "Zoo", "Primrose Hill");
        assertEquals(1, Phone.read(CARDS, Map.class).size());
        assertEquals("Regent's Park", Phone.read(CARDS + "/" + key, GroupRun.class).getVenue());
        assertEquals("Route: Zoo to Primrose Hill", text(upcoming, R.id.group_run_route_text_view));

        // Delete removes the whole card node, so the path reads as null. The card is hidden and
        // the add button shows again.
        upcoming.findViewById(R.id.delete_button).performClick();
        Phone.idle();
        assertNull(Phone.read(CARDS, Map.class));
        assertEquals(View.GONE, upcoming.findViewById(R.id.group_run_card).getVisibility());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.add_group_run).getVisibility());
    }

    @Test
    public void formRefusesAnEmptyVenueOrStartingPlace() {
        // The form is opened without an intent, as for a new run. A venue of only a space is
        // refused like an empty one, each refusal puts the error "Required" on the field, the form
        // stays open and nothing is written.
        CreateAndEditGroupRunActivity form = Robolectric.buildActivity(CreateAndEditGroupRunActivity.class).setup().get();
        fillAndSave(form, " ", "Zoo", "");
        assertEquals("Required", ((EditText) form.findViewById(R.id.venue_edit_text)).getError().toString());
        fillAndSave(form, "Regent's Park", "", "");
        assertEquals("Required", ((EditText) form.findViewById(R.id.starting_place_edit_text)).getError().toString());
        assertFalse(form.isFinishing());
        assertNull(Phone.read(CARDS, Map.class));
    }

    @Test
    public void startedRunOffersRunButNoAdminControlsToARunner() throws Exception {
        // The start time is one minute in the past and completed is false, so the run counts as
        // started. The screen is expected to write started as true.
        storeRun("run1", new Date().getTime() - 60000, false);
        openGroupRun("ann@example.com");
        View upcoming = tab(GroupRunUpcomingFragment.class);
        assertTrue(Phone.read(CARDS + "/run1/started", Boolean.class));
        assertEquals("Started!", text(upcoming, R.id.started_text_view));
        // A non-admin runner must see none of the four admin controls while the run is in
        // progress.
        for (int adminControl : new int[]{R.id.add_group_run, R.id.edit_button, R.id.delete_button, R.id.end_run_button}) {
            assertEquals(View.GONE, upcoming.findViewById(adminControl).getVisibility());
        }

        // Run sets the static group run flag and key that the quick run screen reads, and swaps
        // the container to QuickRunFragment. TestMRC clears these statics when the application is
        // created.
        upcoming.findViewById(R.id.run_button).performClick();
        Phone.idle();
        assertTrue(MainActivity.mIsGroupRun);
        assertEquals("run1", MainActivity.mGroupRunKey);
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QuickRunFragment);
    }

    @Test
    public void adminEndsAStartedRun() throws Exception {
        // Ending the run writes completed as true. The card then shows "Completed!" and offers add
        // again, so the admin can plan the next run.
        storeRun("run1", new Date().getTime() - 60000, false);
        openGroupRun("admin@example.com");
        tab(GroupRunUpcomingFragment.class).findViewById(R.id.end_run_button).performClick();
        Phone.idle();
        assertTrue(Phone.read(CARDS + "/run1/completed", Boolean.class));
        View upcoming = tab(GroupRunUpcomingFragment.class);
        assertEquals("Completed!", text(upcoming, R.id.started_text_view));
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.add_group_run).getVisibility());
    }

    @Test
    public void runEndedFromAnotherPhoneLosesItsRunAndEndButtons() throws Exception {
        storeRun("run1", new Date().getTime() - 60000, false);
        openGroupRun("admin@example.com");
        View upcoming = tab(GroupRunUpcomingFragment.class);
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.end_run_button).getVisibility());
        // Writing completed directly to the database mimics another phone ending the run. The
        // card's listener must hide Run and End and show add.
        FirebaseDatabase.getInstance().getReference(CARDS).child("run1/completed").setValue(true);
        Phone.idle();
        assertEquals("Completed!", text(upcoming, R.id.started_text_view));
        assertEquals(View.GONE, upcoming.findViewById(R.id.run_button).getVisibility());
        assertEquals(View.GONE, upcoming.findViewById(R.id.end_run_button).getVisibility());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.add_group_run).getVisibility());
    }

    @Test
    public void cardShowsOnlyTheStateOfTheRunItHolds() throws Exception {
        // A completed run appears first. Then a second card is written with a start time 86400000
        // ms (one day) ahead and no end place. The card must switch wholly to that run: no
        // leftover "Completed!" label, edit and delete shown, and an empty route.
        openGroupRun("admin@example.com");
        View upcoming = tab(GroupRunUpcomingFragment.class);
        storeRun("run1", new Date().getTime() - 60000, true);
        Phone.idle();
        assertEquals(View.GONE, upcoming.findViewById(R.id.error_message_text_view).getVisibility());
        assertEquals("Completed!", text(upcoming, R.id.started_text_view));

        FirebaseDatabase.getInstance().getReference(CARDS).child("run2")
                .setValue(new GroupRun("Hyde Park", "Speakers' Corner", "", new Date().getTime() + 86400000));
        Phone.idle();
        assertEquals(View.GONE, upcoming.findViewById(R.id.started_text_view).getVisibility());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.delete_button).getVisibility());
        assertEquals("", text(upcoming, R.id.group_run_route_text_view));
    }

    @Test
    public void turnedScreenShowsTheUpcomingRunAgain() throws Exception {
        // The run starts a day ahead. After recreation, the new tab must load the card again
        // rather than stay on its progress bar.
        storeRun("run1", new Date().getTime() + 86400000, false);
        openGroupRun("ann@example.com");
        mActivity = mController.recreate().get();
        Phone.idle();
        View upcoming = tab(GroupRunUpcomingFragment.class);
        assertEquals(View.GONE, upcoming.findViewById(R.id.group_run_progress_bar).getVisibility());
        assertEquals("Venue: Hyde Park", text(upcoming, R.id.group_run_venue_text_view));
    }

    @Test
    public void aLeftUpcomingTabNoLongerWritesToItsRun() throws Exception {
        // The run starts 2 s from now and the user moves to quick run before that moment. The
        // sleep waits until 100 ms past the start, and Math.max keeps it non-negative. Removing
        // the card afterwards must leave it removed, so the left tab does not write started back
        // into it.
        long startTime = new Date().getTime() + 2000;
        storeRun("run1", startTime, false);
        openGroupRun("ann@example.com");
        ((NavigationView) mActivity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_quick_run, 0);
        Phone.idle();
        Thread.sleep(Math.max(0, startTime - new Date().getTime() + 100));
        FirebaseDatabase.getInstance().getReference(CARDS).child("run1").removeValue();
        Phone.idle();
        assertNull(Phone.read(CARDS, Map.class));
    }

    @Test
    public void resultsTabListsCompletedRunsAndOpensTheirResults() throws Exception {
        // Only the completed run should be listed; the second run is not completed and is left
        // out.
        storeRun("run1", 1700000000000L, true);
        storeRun("run2", 1800000000000L, false);
        openGroupRun("ann@example.com");
        RecyclerView list = tab(GroupRunResultsFragment.class).findViewById(R.id.group_run_cards_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Venue: Hyde Park", Phone.rowText(list, 0, R.id.venue_text_view));

        // Laying out the list at a fixed 1000 by 2000 size creates its view holders, so
        // findViewHolderForAdapterPosition can return the first row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // Clicking a completed run opens the result screen with that run's key as an extra.
        assertEquals(GroupRunResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("run1", intent.getStringExtra("group_run_key"));
    }

    @Test
    public void resultScreenOrdersByDurationThenEitherPace() {
        // Reading the expected summary against runner 1002, the constructor figures are average
        // pace, speed, distance, duration and fastest pace. 1700000 ms is "28m 20s", 4.5 min is
        // "4:30", 5.5 min is "5:30" and 3 m/s × 3.6 is "10.8 kph".
        DatabaseReference results = FirebaseDatabase.getInstance().getReference("group_runs/group_run_result/run1");
        results.child("1001").setValue(new GroupRunResult("Ann Runner", "null", 6f, 2.8f, 5000, 1800000, 5f));
        results.child("1002").setValue(new GroupRunResult("Bob Fast", "null", 5.5f, 3f, 5000, 1700000, 4.5f));
        results.child("1003").setValue(new GroupRunResult("Cy Steady", "null", 5.2f, 3.1f, 5000, 1750000, 4.8f));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupRunResultActivity.class)
                .putExtra("group_run_key", "run1");
        GroupRunResultActivity activity = Robolectric.buildActivity(GroupRunResultActivity.class, intent).setup().get();
        Phone.idle();
        RecyclerView list = activity.findViewById(R.id.group_run_result_recycler_view);

        // The default order is by duration: 1002 (1700000 ms), then 1003 (1750000 ms), then 1001
        // (1800000 ms). Fastest pace (4.5, 4.8, 5) gives the same order. Average pace (5.2, 5.5,
        // 6) puts 1003 first.
        assertEquals("[Bob, Cy, Ann]", Phone.rowTexts(list, R.id.name_text_view).toString());
        assertEquals("5.0 km in 28m 20s\nFastest pace 4:30 /km, average pace 5:30 /km\nSpeed 10.8 kph",
                Phone.rowText(list, 0, R.id.leaderboard_summary));
        shadowOf(activity).clickMenuItem(R.id.sort_by_fastest_pace);
        assertEquals("[Bob, Cy, Ann]", Phone.rowTexts(list, R.id.name_text_view).toString());
        shadowOf(activity).clickMenuItem(R.id.sort_by_average_pace);
        assertEquals("[Cy, Bob, Ann]", Phone.rowTexts(list, R.id.name_text_view).toString());

        // The same intent is reused with a key that has no results, and the screen must show its
        // empty-state message.
        intent.putExtra("group_run_key", "run2");
        activity = Robolectric.buildActivity(GroupRunResultActivity.class, intent).setup().get();
        Phone.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message_text_view).getVisibility());
    }
}
