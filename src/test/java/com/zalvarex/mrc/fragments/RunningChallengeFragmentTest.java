/*
 * Drives the running-challenge screen of MainActivity under Robolectric against entries written to
 * the Firebase "leaderboard" reference, before or after the screen opens. openChallenge must run
 * first, since it signs in runner 1001, builds the activity, picks the running-challenge drawer
 * item and sets mActivity, which shown() and sortBy() then read. shown() flattens the three topper
 * names and the card names into one string, so a single assertion checks both areas for the
 * current sort. The tests cover the default order, each popup sort, live edits and additions, and
 * the empty-board message, including after the user has moved to another screen.
 */
package com.zalvarex.mrc.fragments;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.R;
import com.zalvarex.mrc.activities.MainActivity;
import com.zalvarex.mrc.models.LeaderboardPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RunningChallengeFragmentTest {

    /**
     * Null until openChallenge runs; every helper below reads views through it.
     */
    private MainActivity mActivity;

    private void openChallenge() throws Exception {
        // The signed-in id 1001 is the same key that Ann Runner's leaderboard entry uses in these
        // tests.
        Phone.signIn(RuntimeEnvironment.getApplication(), "1001", "ann@example.com", "Ann Runner");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) mActivity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_running_challenge, 0);
        Phone.idle();
    }

    /** The top three's names, then each card's first name, in the order shown. */
    private String shown() {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.topper_1_name, R.id.topper_2_name, R.id.topper_3_name}) {
            // Each topper name is followed by ", ", so the card names start after the last such
            // separator, which the final assertion of the first test relies on.
            shown.append(((TextView) mActivity.findViewById(id)).getText()).append(", ");
        }
        RecyclerView grid = mActivity.findViewById(R.id.leaderboard_recycler_view);
        // The card names are joined with single spaces, as in "Bob Cy Ann Di".
        return shown.append(String.join(" ", Phone.rowTexts(grid, R.id.name_text_view))).toString();
    }

    private void sortBy(int itemId) {
        mActivity.findViewById(R.id.sort_button).performClick();
        // This returns the popup most recently shown, so it only finds the sort menu if clicking
        // the sort button showed one.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(itemId, 0);
        Phone.idle();
    }

    @Test
    public void leaderboardSortsEveryPartAndShowsChanges() throws Exception {
        DatabaseReference leaderboard = FirebaseDatabase.getInstance().getReference("leaderboard");
        // The summary assertions below show how these values are displayed: 12000 as 12.0 km,
        // 3600000 as 1h 0m 0s, 3 as 3 runs and 4f as a top pace of 4:10 /km, since 1000 m at 4 per
        // second takes 250 s.
        leaderboard.child("1001").setValue(new LeaderboardPosition("Ann Runner", "null", 5000, 1800000, 6, 3f));
        leaderboard.child("1002").setValue(new LeaderboardPosition("Bob Fast", "null", 12000, 3600000, 3, 4f));
        leaderboard.child("1003").setValue(new LeaderboardPosition("Cy Steady", "null", 8000, 5400000, 5, 3.5f));
        leaderboard.child("1004").setValue(new LeaderboardPosition("Di Sprint", "null", 2000, 600000, 1, 5f));
        openChallenge();

        // The default order is by distance, largest first: 12000, 8000, 5000, 2000.
        assertEquals("Bob Fast, Cy Steady, Ann Runner, Bob Cy Ann Di", shown());
        RecyclerView grid = mActivity.findViewById(R.id.leaderboard_recycler_view);
        assertEquals("12.0 km in 1h 0m 0s\nTop pace 4:10 /km\n3 runs", Phone.rowText(grid, 0, R.id.leaderboard_summary));
        assertEquals("1", Phone.rowText(grid, 0, R.id.position_text_view));

        // Duration puts Cy (5400000) ahead of Bob (3600000); runs put Ann (6) first; top pace
        // orders by the last value, highest first, so Di at 5f leads and Ann at 3f is last.
        sortBy(R.id.popup_running_challenge_duration);
        assertEquals("Cy Steady, Bob Fast, Ann Runner, Cy Bob Ann Di", shown());
        sortBy(R.id.popup_running_challenge_no_of_runs);
        assertEquals("Ann Runner, Cy Steady, Bob Fast, Ann Cy Bob Di", shown());
        sortBy(R.id.popup_running_challenge_top_pace);
        assertEquals("Di Sprint, Bob Fast, Cy Steady, Di Bob Cy Ann", shown());

        // Di's entry changes while the top-pace sort is still chosen, so Di stays on the first
        // card and its summary must show the new numbers.
        leaderboard.child("1004").setValue(new LeaderboardPosition("Di Sprint", "null", 3000, 900000, 2, 5f));
        Phone.idle();
        // 3000 m gives 3.0 km, 900000 ms gives 15m 0s with no hour part, and 5f gives 200 s per
        // km, shown as 3:20.
        assertEquals("3.0 km in 15m 0s\nTop pace 3:20 /km\n2 runs", Phone.rowText(grid, 0, R.id.leaderboard_summary));
        // Only the card names are compared; the order must not change, because Di's speed is still
        // the highest.
        assertEquals("Di Bob Cy Ann", shown().substring(shown().lastIndexOf(", ") + 2));
    }

    @Test
    public void emptyLeaderboardShowsTheMessageAndALeftScreenIgnoresLaterRuns() throws Exception {
        openChallenge();
        // With no entries the message is shown and the loading view is gone.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.error_message_text_view).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.leaderboard_loading).getVisibility());

        ((NavigationView) mActivity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_quick_run, 0);
        // Both writes land after the user has switched to quick run, and no assertion follows: the
        // test passes as long as delivering them raises nothing.
        DatabaseReference entry = FirebaseDatabase.getInstance().getReference("leaderboard/1001");
        entry.setValue(new LeaderboardPosition("Ann Runner", "null", 1000, 300000, 1, 3f));
        Phone.idle();
        entry.setValue(new LeaderboardPosition("Ann Runner", "null", 2000, 600000, 2, 3f));
        Phone.idle();
    }

    @Test
    public void emptyBoardLeftOpenKeepsItsMessageWhileRunsArrive() throws Exception {
        openChallenge();
        DatabaseReference entry = FirebaseDatabase.getInstance().getReference("leaderboard/1002");
        entry.setValue(new LeaderboardPosition("Bob Fast", "null", 1000, 300000, 1, 3f));
        Phone.idle();
        entry.setValue(new LeaderboardPosition("Bob Fast", "null", 2000, 600000, 2, 3f));
        Phone.idle();
        // Entries arriving after the board opened empty must leave the message visible.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.error_message_text_view).getVisibility());
    }

    @Test
    public void runnerAddedWhileTheBoardIsOpenGetsACard() throws Exception {
        DatabaseReference leaderboard = FirebaseDatabase.getInstance().getReference("leaderboard");
        leaderboard.child("1001").setValue(new LeaderboardPosition("Ann Runner", "null", 5000, 1800000, 6, 3f));
        openChallenge();
        leaderboard.child("1002").setValue(new LeaderboardPosition("Bob Fast", "null", 12000, 3600000, 3, 4f));
        Phone.idle();
        // Ann's card plus one for Bob, who was written after the screen opened.
        assertEquals(2, ((RecyclerView) mActivity.findViewById(R.id.leaderboard_recycler_view)).getChildCount());
    }
}
