/*
 * Each test builds MainActivity through main(), granting storage first when asked, and idles the
 * main looper so work posted during setup has run. tap() fires an options-menu item by id and
 * returns the activity it started, so screens are checked by their intents. boxes and
 * assertChecked read the plan dialog's three checkboxes and are package-visible for reuse;
 * newDexter and refuse let a test walk Dexter's permission prompt and deny both permissions.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.melleria.storysaverinsta.activities.HistoryActivity;
import com.melleria.storysaverinsta.activities.MainActivity;
import com.melleria.storysaverinsta.activities.MoreAppsActivity;
import com.melleria.storysaverinsta.activities.SettingsActivity;
import com.melleria.storysaverinsta.utils.SharedPref;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's options menu, the purchase dialog it opens, and its storage permission request. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The two storage permissions, granted up front by main(true) or denied through Dexter's
     * prompt.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    @Before
    public void start() {
        TestHost.startProviders();
    }

    private MainActivity main(boolean storageGranted) {
        // Without the grant MainActivity starts Dexter's prompt, as refuse and LauncherTest
        // expect.
        if (storageGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the item of the toolbar's options menu and returns the activity it started, if any. */
    private static Intent tap(MainActivity main, int id) {
        Toolbar bar = main.findViewById(R.id.main_toolbar);
        // Checked first because performIdentifierAction returns false for an absent id and the
        // test would go on.
        assertNotNull(bar.getMenu().findItem(id));
        bar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the item opens a dialog instead of a screen.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuItemsStartTheirScreens() {
        MainActivity main = main(true);
        // The in-app update check offers nothing here.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getLastIntentSenderRequest());

        assertEquals(SettingsActivity.class.getName(), tap(main, R.id.menu_settings).getComponent().getClassName());
        assertEquals(MoreAppsActivity.class.getName(), tap(main, R.id.more_apps).getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), tap(main, R.id.history).getComponent().getClassName());

        // The share item wraps its send intent in a chooser, which carries it as EXTRA_INTENT.
        Intent share = tap(main, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.melleria.storysaverinsta"));

        Intent rate = tap(main, R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market scheme points the store at this package's page.
        assertEquals("market://details?id=com.melleria.storysaverinsta", rate.getDataString());
    }

    @Test
    public void buyPremiumOffersThePlansWhereARowTapSelectsThatPlanOnly() {
        MainActivity main = main(true);
        assertNull(tap(main, R.id.buy_premium));
        // The plan dialog that buy_premium just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox[] boxes = boxes(dialog);
        // A row tap selects its plan: box 1 checked, boxes 2 and 3 not.
        dialog.findViewById(R.id.r1).performClick();
        assertChecked(boxes, 0);
        boxes[2].performClick();
        assertChecked(boxes, 2);
        // Tapping the checked box again leaves it checked: a plan can be replaced but not cleared.
        boxes[2].performClick();
        assertChecked(boxes, 2);

        // Billing can't reach the store here: Purchase leaves the user free.
        dialog.findViewById(R.id.purchase_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPref pref = SharedPref.Companion.getInstance(main);
        // An empty string is the unset value, so no purchase was recorded.
        assertEquals("", pref.getString("subs_premium"));
        assertTrue(dialog.isShowing());

        // With a plan stored, the same item opens a dialog with a cancel button instead of the
        // plans.
        pref.putString("subs_premium", "max_user");
        tap(main, R.id.buy_premium);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premium_cancel_button));

        pref.putString("subs_premium", "");
        // Kept to show that going offline opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(main, R.id.buy_premium);
        assertEquals("No Internet Connection found", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    static CheckBox[] boxes(Dialog plans) {
        return new CheckBox[] {plans.findViewById(R.id.checkbox_1), plans.findViewById(R.id.checkbox_2), plans.findViewById(R.id.checkbox_3)};
    }

    static void assertChecked(CheckBox[] boxes, int chosen) {
        // Box i must be checked exactly when i is chosen; the message names the box from 1.
        for (int i = 0; i < boxes.length; i++) assertEquals("box " + (i + 1), i == chosen, boxes[i].isChecked());
    }

    @Test
    public void onlyAPermanentRefusalShowsTheDialogToTheAppSettings() throws Exception {
        newDexter();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

        // Refused while Android would still explain and ask again: no dialog.
        for (String p : STORAGE) shadowOf(pm).setShouldShowRequestPermissionRationale(p, true);
        refuse(main(false));
        assertNull(ShadowDialog.getLatestDialog());

        // Refused for good ("don't ask again"): Android gives no rationale any more.
        for (String p : STORAGE) shadowOf(pm).setShouldShowRequestPermissionRationale(p, false);
        // A second MainActivity asks again, now with no rationale available.
        MainActivity main = main(false);
        refuse(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // alertTitle is the title view inside AppCompat's AlertDialog.
        assertEquals("Need Permissions", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI opens the settings page of this app.
        assertEquals("package:com.melleria.storysaverinsta", settings.getDataString());
    }

    /** A new process starts with no Dexter request under way. */
    static void newDexter() throws Exception {
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null serves as the target.
        instance.set(null, null);
    }

    /** Runs Dexter's prompt that the activity started and refuses both storage permissions. */
    private static void refuse(MainActivity main) {
        // Robolectric only records the start of DexterActivity, so the prompt is built from that
        // intent.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt in turn asks the system through the platform's permission request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(prompt).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // One result per requested permission, both denied.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt finishes once it has its answer.
        assertTrue(prompt.isFinishing());
    }
}
