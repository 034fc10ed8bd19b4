/*
 * Follows the launch path: WelcomeActivity, after a second of main-looper time, starts
 * MainActivity, whose login area is visible and which asks Dexter for permissions. Dexter's
 * singleton is cleared first so a request from an earlier test can't stand in the way.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.karumi.dexter.DexterActivity;
import com.melleria.storysaverinsta.activities.MainActivity;
import com.melleria.storysaverinsta.activities.WelcomeActivity;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    @Test
    public void welcomeHandsOnToMainActivity() throws Exception {
        TestHost.startProviders();
        MenuTest.newDexter();
        // As on a device: starting an activity the manifest does not declare fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The main looper is paused in Robolectric, so the welcome screen's delayed start happens
        // only when the test advances the clock by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the start, so MainActivity is built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_wrapper).getVisibility());
        assertEquals(DexterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
