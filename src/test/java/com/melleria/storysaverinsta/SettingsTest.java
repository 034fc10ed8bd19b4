/*
 * Drives the settings screen for a free user and a premium user and checks where each row leads.
 * open builds SettingsActivity and returns its fragment, row maps a preference key to its place in
 * the shown list, and tap clicks that row and hands back the intent it started. The screen reads
 * the plan from the subs_premium value in SharedPref, so a test changes that value before calling
 * open again.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.melleria.storysaverinsta.activities.SettingsActivity;
import com.melleria.storysaverinsta.fragments.SettingsFragment;
import com.melleria.storysaverinsta.utils.SharedPref;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// A tall screen, so every row of the list is laid out.
@Config(qualifiers = "h720dp")
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void host() {
        // The server is set up once for the class, while startProviders runs before every test
        // because Robolectric builds a new application for each test.
        TestHost.server();
    }

    @Before
    public void start() {
        TestHost.startProviders();
    }

    private static SettingsFragment open() {
        // setup() carries the activity through create, start and resume, so the fragment is
        // attached when it is looked up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** The row of the preference with this key in the shown list, or -1 when it is not shown. */
    private static int row(SettingsFragment settings, int key) {
        RecyclerView.Adapter<?> adapter = settings.getListView().getAdapter();
        // The cast holds because the preference list's adapter implements
        // PreferencePositionCallback; the lookup uses the string resource's text as the key, not
        // its resource id.
        return ((PreferenceGroup.PreferencePositionCallback) adapter).getPreferenceAdapterPosition(settings.getString(key));
    }

    private static Intent tap(SettingsFragment settings, int key) {
        // The row must already be laid out for its view holder to exist, which the tall screen set
        // on the class provides.
        settings.getListView().findViewHolderForAdapterPosition(row(settings, key)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the row opens a dialog rather than an activity, and callers that
        // expect a dialog ignore it.
        return shadowOf(settings.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void showsPlansWithRowTapsToTheFreeUserAndThePremiumEntryToThePremiumUser() {
        SettingsFragment free = open();
        // A free user's list leaves out the premium row entirely, so it has no position.
        assertEquals(-1, row(free, R.string.key_premium_user));
        assertEquals("1.0.5", free.findPreference(free.getString(R.string.version)).getSummary());
        // The plan dialog starts no activity, so it is taken from ShadowDialog instead of from the
        // returned intent.
        tap(free, R.string.key_download_In_app_Purchase);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox[] boxes = MenuTest.boxes(dialog);
        // After this click only index 2 is expected to be checked; clicking the first box then
        // moves the single check to index 0.
        dialog.findViewById(R.id.r3).performClick();
        MenuTest.assertChecked(boxes, 2);
        boxes[0].performClick();
        MenuTest.assertChecked(boxes, 0);
        dialog.findViewById(R.id.purchase_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPref pref = SharedPref.Companion.getInstance(free.requireContext());
        // The purchase click stores no plan, so the key still reads as the empty string.
        assertEquals("", pref.getString("subs_premium"));

        // With a plan name stored before the next open, the rebuilt screen swaps the two rows: the
        // premium row appears and the purchase row is gone.
        pref.putString("subs_premium", "max_user");
        SettingsFragment premium = open();
        assertEquals(-1, row(premium, R.string.key_download_In_app_Purchase));
        tap(premium, R.string.key_premium_user);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premium_cancel_button));
    }

    @Test
    public void rowsOpenTheStorePolicyMailAndDisclaimer() {
        SettingsFragment settings = open();
        // Rate us points at the app's own store page through a market URI.
        assertEquals("market://details?id=com.melleria.storysaverinsta", tap(settings, R.string.rate_us).getDataString());
        assertEquals(settings.getString(R.string.privacy_policy), tap(settings, R.string.privacy_policy_key).getDataString());
        // The mail row starts a chooser, and the mail intent itself travels inside it as
        // EXTRA_INTENT.
        Intent mail = tap(settings, R.string.mail_to).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // The disclaimer opens an AlertDialog instead of an activity, so the intent returned by
        // tap is ignored.
        tap(settings, R.string.key_disclaimer);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(disclaimer.isShowing());
        TextView message = disclaimer.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("not associated with Instagram"));
    }
}
