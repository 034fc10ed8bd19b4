/*
 * Robolectric tests of the download history. Before each test the Room database singleton is
 * cleared and two accounts are seeded; one test saves files for alice and follows a tap through
 * StoryPageActivity, checking every saved file's page, the other taps bob, who has none, and
 * expects a toast, no new screen, and bob gone from both list and database.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.melleria.storysaverinsta.StoryPageTest.checkRepostAndSend;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.melleria.storysaverinsta.activities.HistoryActivity;
import com.melleria.storysaverinsta.activities.StoryPageActivity;
import com.melleria.storysaverinsta.database.User;
import com.melleria.storysaverinsta.database.UserDownloadDB;
import com.melleria.storysaverinsta.models.StoryFileType;
import com.google.gson.Gson;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    /**
     * Rebuilt in device() for each test, so each sees only the two seeded accounts.
     */
    private UserDownloadDB db;

    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    @Before
    public void device() throws Exception {
        TestHost.startProviders();
        StoryPageTest.storage();
        // The database of an earlier test's application is gone with it.
        Field instance = UserDownloadDB.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        // The field is static, so null serves as the target.
        instance.set(null, null);
        db = UserDownloadDB.Companion.getDatabase(RuntimeEnvironment.getApplication());
        offMain(() -> { // out of name order: the history lists accounts by name
            db.user().insertUser(new User("bob", "", new ArrayList<>()));
            db.user().insertUser(new User("alice", "", new ArrayList<>()));
            return null;
        });
    }

    /** Room refuses the main thread, which is the test's. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // A new single-thread executor each call; get() blocks until the work ends and rethrows
        // its failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static RecyclerView listed(HistoryActivity history, int count) {
        RecyclerView list = history.findViewById(R.id.history_view_recycler_view);
        // Rows arrive after setup, so the test waits until the adapter holds exactly count rows.
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // getChildAt counts laid-out rows, which equal adapter positions only while every row fits
        // on screen, as two do.
        return ((TextView) list.getChildAt(position).findViewById(R.id.story_user_name)).getText().toString();
    }

    @Test
    public void listsAccountsAndOpensSavedFilesInPages() throws Exception {
        // A text file beside alice's saved media must stay out of the pager; the length check of 2
        // below relies on that.
        new File(StoryPageTest.saveFiles("alice")[0].getParentFile(), "notes.txt").createNewFile();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = listed(history, 2);
        assertEquals("alice", name(list, 0));
        assertEquals("bob", name(list, 1));

        list.getChildAt(0).performClick();
        // Robolectric records the start without running it, so the page activity is built from the
        // same intent.
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(StoryPageActivity.class.getName(), open.getComponent().getClassName());
        StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class, open).setup().get();
        ViewPager pager = page.findViewById(R.id.page_activity_view_pager);
        // The extra holds the files as a JSON array of StoryFileType, one per page.
        StoryFileType[] saved = new Gson().fromJson(open.getStringExtra("filesToString"), StoryFileType[].class);
        assertEquals(2, saved.length);
        for (int i = 0; i < 2; i++) {
            // The pager must sit on page i before its buttons are checked against file i.
            pager.setCurrentItem(i);
            checkRepostAndSend(page, new File(saved[i].getFileLocation()));
        }

        // The toolbar's up arrow closes the history.
        ((Toolbar) history.findViewById(R.id.history_toolbar)).getChildAt(0).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void accountWithoutFilesIsDropped() throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = listed(history, 2);
        // bob is row 1 because rows are sorted by name.
        list.getChildAt(1).performClick();
        assertTrue(ShadowToast.showedToast("No files found"));
        assertNull(shadowOf(history).getNextStartedActivity());
        list = listed(history, 1);
        assertEquals("alice", name(list, 0));
        // findUserName gives null, so the account was deleted, not just hidden.
        assertNull(offMain(() -> db.user().findUserName("bob")));
    }
}
