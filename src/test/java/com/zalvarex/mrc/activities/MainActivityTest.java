package com.zalvarex.mrc.activities;

import android.support.v4.app.Fragment;

import com.pusher.pushnotifications.PushNotifications;
import com.zalvarex.mrc.Phone;
import com.zalvarex.mrc.application.MRC;
import com.zalvarex.mrc.fragments.QuickRunFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnQuickRunForSignedInUser() throws Exception {
        assertTrue(PushNotifications.getDeviceInterests().contains("group_run_notifications"));
        assertNotNull(MRC.mRequestQueue);
        Phone.signIn(RuntimeEnvironment.getApplication(), "1001", "ann@example.com", "Ann Runner");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag_quick_run_fragment");
        assertTrue(fragment instanceof QuickRunFragment);
        assertEquals("Quick Run", activity.getTitle().toString());
    }
}
