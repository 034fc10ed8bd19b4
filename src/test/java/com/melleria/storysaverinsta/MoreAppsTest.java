/*
 * Checks the more-apps screen end to end: after the shared server and providers are up, the
 * activity is built and the main looper drained so its list fills, then the test reads the adapter
 * count, the second row's title and the intent that a tap on that row starts.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.melleria.storysaverinsta.activities.MoreAppsActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    @Test
    public void listsTheMakersAppsAndATapOpensItsStorePage() {
        TestHost.startProviders();
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // Draining the main looper runs the work the activity posted during setup, so the list is
        // counted only after it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.moreRecyclerView);
        assertEquals(5, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Word Search Super Pro (Ad Free)", ((TextView) second.itemView.findViewById(R.id.more_app_name)).getText().toString());
        second.itemView.performClick();
        // The tap starts no real activity; Robolectric records the intent, and this reads the
        // latest one.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melleria.pro.wordsearch", store.getDataString());
    }
}
