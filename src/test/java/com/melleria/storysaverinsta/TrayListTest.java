/*
 * Robolectric tests of MainActivity's tray list against the shared feed server. open() stores a
 * session and a subscription flag in SharedPref, then builds the activity. awaitTrays() pumps the
 * looper until the RecyclerView has items, and rows() lays the list out at 480×800 and reads each
 * row's name and seen status. The tests cover a free user (ad adapter, pull to refresh), a premium
 * user (plain adapter, taps that start the grid and the player), feed answers that cannot be read,
 * a refused session and an offline start. The main field is set by open() and read by the other
 * helpers, so open() comes first in each test that uses them.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.melleria.storysaverinsta.activities.InstaStoryViewActivity;
import com.melleria.storysaverinsta.activities.MainActivity;
import com.melleria.storysaverinsta.activities.StoryViewActivity;
import com.melleria.storysaverinsta.adapters.AdAdapter;
import com.melleria.storysaverinsta.adapters.StoriesAdapter;
import com.melleria.storysaverinsta.models.StoryModel;
import com.melleria.storysaverinsta.models.Tray;
import com.melleria.storysaverinsta.utils.Helpers;
import com.melleria.storysaverinsta.utils.SharedPref;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrayListTest {
    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    /**
     * JUnit makes a new test instance per method, so this never carries an activity from one test
     * into the next.
     */
    private MainActivity main;

    private MainActivity open(String session, String premium) {
        // Sets up the providers before the activity is built, as StoryPlayerTest does.
        TestHost.startProviders();
        SharedPref pref = SharedPref.Companion.getInstance(RuntimeEnvironment.getApplication());
        pref.putString("sessionid", session);
        // The tests show the outcome: "" gives the AdAdapter and "max_user" gives the
        // StoriesAdapter.
        pref.putString("subs_premium", premium);
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView trays() {
        return main.findViewById(R.id.stories_recycler_view);
    }

    private void awaitTrays() {
        // Waits for an adapter that also has items, since a set adapter with zero items would
        // leave rows() empty.
        TestHost.idleUntil(() -> trays().getAdapter() != null && trays().getAdapter().getItemCount() > 0);
    }

    /** The rows on screen, one "name status" a line. */
    private String rows() {
        RecyclerView list = trays();
        // Forcing measure and layout makes the RecyclerView create and bind the rows that fit in
        // 480×800; only those become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder s = new StringBuilder();
        // Counts on-screen child views, not adapter items, so rows() lists only what fits.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(((TextView) row.findViewById(R.id.story_user_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.story_seen_status)).getText()).append('\n');
        }
        return s.toString();
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for a view of the current activity.
     */
    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void freeUserListsTraysAndPullToRefreshReloads() throws Exception {
        String session = TestHost.signIn("dave", "dave123");
        open(session, "");
        awaitTrays();
        RecyclerView.Adapter<?> first = trays().getAdapter();
        // A free session (empty premium flag) shows the list through the ad adapter.
        assertTrue(first instanceof AdAdapter);
        // Either status is accepted because earlier runs may already have marked the reel seen;
        // rows() is also the failure message, so a mismatch prints the rows.
        assertTrue(rows(), rows().matches("alice Status: (Not )?Seen\n"));

        // dave watches alice's stories elsewhere; a pull to refresh shows them seen.
        HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server().baseUrl()
                + "/api/v1/feed/user/17841400011/reel_media/").openConnection();
        c.setRequestProperty("Cookie", "sessionid=" + session);
        assertEquals(200, c.getResponseCode());
        SwipeRefreshLayout refresh = main.findViewById(R.id.main_swipeRefreshLayout);
        // mListener is SwipeRefreshLayout's private field; calling the listener the activity set
        // triggers the reload without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A reload installs a new adapter, so a change of identity marks it done; reusing the old
        // adapter would time out here.
        TestHost.idleUntil(() -> trays().getAdapter() != first);
        assertEquals("alice Status: Seen\n", rows());
    }

    @Test
    public void premiumUserListsTraysWithoutAds() throws Exception {
        open(TestHost.signIn("demo", "demo123"), "max_user");
        awaitTrays();
        // The premium flag "max_user" lists demo's three trays without ads.
        assertTrue(trays().getAdapter() instanceof StoriesAdapter);
        assertTrue(rows(), rows().matches("alice Status: (Not )?Seen\nbob Status: (Not )?Seen\ncarol Status: (Not )?Seen\n"));

        // A tap on a tray opens its story grid, a tap on its picture plays its stories.
        View bob = trays().getChildAt(1);
        bob.performClick();
        // The shadow records the started intent instead of launching the activity; each
        // getNextStartedActivity call takes the next one in order.
        Intent grid = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryViewActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(17841400022L, grid.getLongExtra("userId", 0));
        // The "stories" extra carries JSON that includes the tray's username.
        assertTrue(grid.getStringExtra("stories").contains("\"username\":\"bob\""));
        // A click on the picture starts the player rather than the grid, with the same userId.
        bob.findViewById(R.id.story_user_icon).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(InstaStoryViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(17841400022L, player.getLongExtra("userId", 0));
    }

    /** A feed answer that is not JSON, or has no tray, reaches error() rather than crashing. */
    @Test
    public void unreadableAnswersReportErrors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPref pref = SharedPref.Companion.getInstance(app);
        pref.putString("sessionid", TestHost.signIn("demo", "demo123"));
        List<String> errors = new ArrayList<>();
        // Each callback records what arrived; a success adds a marker text, so any success makes
        // the final equals fail.
        Helpers.Companion.ResponseResult trays = new Helpers.Companion.ResponseResult() {
            @Override public void result(ArrayList<Tray> tray) { errors.add("a tray list"); }
            @Override public void error(String error, String statusCode) { errors.add(statusCode); }
        };
        String base = TestHost.server().baseUrl();
        // The root page is not JSON, and alice's reel_media answer has no tray, so both should
        // reach error().
        Helpers.Companion.getResponse(base + "/", app, pref, trays);
        Helpers.Companion.getResponse(base + "/api/v1/feed/user/17841400011/reel_media/", app, pref, trays);
        Helpers.Companion.getStoryResponse(base + "/", app, pref, new Helpers.Companion.StoryResult() {
            @Override public void storyResult(StoryModel story) { errors.add("a story"); }
            // An HTML error text starting with <!DOCTYPE is recorded as "", so the assertion does
            // not depend on the page's text; other texts are kept as they are.
            @Override public void error(String error) { errors.add(error.startsWith("<!DOCTYPE") ? "" : error); }
        });
        // The three calls finish on their own, so the test waits for three entries; their order
        // does not matter because all must be "".
        TestHost.idleUntil(() -> errors.size() == 3);
        // Both tray failures must report an empty statusCode, and the story failure must be the
        // HTML page.
        assertEquals(Arrays.asList("", "", ""), errors);
    }

    @Test
    public void refusedSessionBringsBackLogin() {
        // The server never issued "expired", so it refuses it.
        open("expired", "");
        TestHost.idleUntil(() -> shown(R.id.login_wrapper) == View.VISIBLE);
        assertEquals(View.GONE, shown(R.id.main_wrapper));
        // A refused session is cleared to "" in SharedPref rather than left in place.
        assertEquals("", SharedPref.Companion.getInstance(main).getString("sessionid"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("login_required"));
    }

    @Test
    public void offlineShowsRetryThatListsTraysOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before open(), so the offline state holds from the activity's first start.
        shadowOf(cm).setDefaultNetworkActive(false);
        open(TestHost.signIn("demo", "demo123"), "");
        assertEquals(View.VISIBLE, shown(R.id.offline_wrapper));
        assertEquals(View.GONE, shown(R.id.main_wrapper));
        // A retry while the network is still inactive keeps the offline view.
        main.findViewById(R.id.rty_btn).performClick();
        assertEquals(View.VISIBLE, shown(R.id.offline_wrapper));

        shadowOf(cm).setDefaultNetworkActive(true);
        // With the network active, the same retry hides the offline view and loads the trays.
        main.findViewById(R.id.rty_btn).performClick();
        assertEquals(View.GONE, shown(R.id.offline_wrapper));
        awaitTrays();
        // demo has three trays, as in the premium test.
        assertEquals(3, trays().getAdapter().getItemCount());
    }
}
