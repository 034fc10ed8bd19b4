/*
 * Exercises StoryViewActivity against the test server, with a fresh database and a signed-in
 * session in every test. open builds the grid for one account from a serialized Tray, holder
 * forces a layout so grid rows exist, and sheet taps a row and returns the bottom sheet whose
 * buttons start single or batch downloads. Results are checked three ways: the saved file bytes
 * under the Downloads folder against the fixture media, the UserDownloadDB rows read off the main
 * thread by db, and the "gc" counter in SharedPref.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.melleria.storysaverinsta.activities.StoryPageActivity;
import com.melleria.storysaverinsta.activities.StoryViewActivity;
import com.melleria.storysaverinsta.database.User;
import com.melleria.storysaverinsta.database.UserDownloadDB;
import com.melleria.storysaverinsta.database.UserDownloadList;
import com.melleria.storysaverinsta.models.Item;
import com.melleria.storysaverinsta.models.Tray;
import com.melleria.storysaverinsta.utils.SharedPref;
import feedserver.FeedServer;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** StoryViewActivity: the grid, single and batch downloads, the saved-story path, failures. */
@RunWith(RobolectricTestRunner.class)
public class StoryDownloadTest {
    /**
     * Account ids sent in the "userId" extra and inside the Tray; the name passed with each id
     * sets the saved folder and the file prefix, as in alice/alice_13233141.jpg.
     */
    private static final long ALICE = 17841400011L, BOB = 17841400022L, CAROL = 17841400033L, DAVE = 17841400044L;
    private SharedPref pref;

    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    @Before
    public void signIn() throws Exception {
        TestHost.startProviders();
        // The static Instance field caches the database, so clearing it makes getDatabase build
        // one for this test's application instead of reusing the one from the previous test.
        Field db = UserDownloadDB.class.getDeclaredField("Instance"); // a fresh database a test
        db.setAccessible(true);
        db.set(null, null);
        pref = SharedPref.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The session id from signing in is stored under "sessionid" before any activity is built.
        pref.putString("sessionid", TestHost.signIn("demo", "demo123"));
    }

    @Test
    public void singleDownloadSavesTheFileAndCreatesTheAccount() throws Exception {
        // Dave's first sheet has the download-all wrapper hidden, while alice's sheet below shows
        // it.
        assertEquals(View.GONE, sheet(open(DAVE, "dave"), 0).findViewById(R.id.download_all_wrapper).getVisibility());
        StoryViewActivity a = open(ALICE, "alice");
        RecyclerView grid = a.findViewById(R.id.story_view_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // badge returns the resource id of the type icon, so a photo row carries ic_image and a
        // video row carries ic_video.
        assertEquals(R.drawable.ic_image, badge(grid, 0));
        SwipeRefreshLayout refresh = a.findViewById(R.id.story_swipeRefreshLayout);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is fetched by
        // reflection and called directly instead of simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        RecyclerView.Adapter<?> before = grid.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh counts as done once the grid holds a new adapter and the spinner has
        // stopped; comparing against the old adapter keeps the wait from passing before the
        // reload.
        TestHost.idleUntil(() -> grid.getAdapter() != before && !refresh.isRefreshing());

        Dialog sheet = sheet(a, 0);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.download_all_wrapper).getVisibility());
        sheet.findViewById(R.id.more_option_download).performClick();
        // The account row appears only after the download finishes, so its presence is the wait
        // condition.
        TestHost.idleUntil(() -> user("alice") != null);

        File saved = saved("alice/alice_13233141.jpg");
        assertArrayEquals(media("alice_1.jpg"), Files.readAllBytes(saved.toPath()));
        // The database row is keyed by the file name without its extension and stores the full
        // saved path.
        assertEquals(saved.getPath(), db(d -> d.userDownloadDao().findName("alice_13233141")).getFileLocation());
        // A single save lists exactly one entry: the name, the path, the type "image" and the
        // story's long value.
        assertEquals(Arrays.asList(new UserDownloadList("alice_13233141", saved.getPath(), "image", 3141592653589793231L)),
                user("alice").getUserDownloadList());
        // After one single download the counter reads 1.
        assertEquals(1, pref.getInt("gc"));
    }

    @Test
    public void downloadAllSavesEveryStory() throws Exception {
        // Starting the counter at 9 shows that a batch download leaves it at 0, not at 9 plus two.
        pref.putInt("gc", 9);
        StoryViewActivity a = open(BOB, "bob");
        assertEquals(R.drawable.ic_video, badge(a.findViewById(R.id.story_view_recycler_view), 1));
        sheet(a, 0).findViewById(R.id.more_option_download_all).performClick();
        // The wait needs both rows of the batch in the database, not only the account, before the
        // files are compared.
        TestHost.idleUntil(() -> user("bob") != null && db(d -> d.userDownloadDao().getDownloadList()).size() == 2);

        assertArrayEquals(media("bob_1.jpg"), Files.readAllBytes(saved("bob/bob_53252718.jpg").toPath()));
        assertArrayEquals(media("bob_2.mp4"), Files.readAllBytes(saved("bob/bob_97822718.mp4").toPath()));
        assertEquals(saved("bob/bob_97822718.mp4").getPath(),
                db(d -> d.userDownloadDao().findName("bob_97822718")).getFileLocation());
        // The account's list holds the same entries the saved-files view compares against.
        assertEquals(a.getItemList(a.getItems()), user("bob").getUserDownloadList());
        assertEquals(0, pref.getInt("gc"));
        // Each file is closed once written: the process holds none of them open.
        List<String> open = new ArrayList<>();
        // Each entry in /proc/self/fd is a link to an open descriptor; resolving it gives the
        // file, and any file under bob's folder would mean a stream was left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            String target = fd.getCanonicalPath();
            if (target.startsWith(saved("bob").getCanonicalPath())) open.add(target);
        }
        assertEquals(Arrays.asList(), open);
    }

    @Test
    public void savedStoryOpensThePagesAndDownloadAllFetchesOnlyWhatIsMissing() throws Exception {
        // A premium plan is stored in subs_premium before the grid is built.
        pref.putString("subs_premium", "premium");
        StoryViewActivity a = open(CAROL, "carol");
        sheet(a, 0).findViewById(R.id.more_option_download).performClick();
        TestHost.idleUntil(() -> user("carol") != null);
        // Once saved, the same row opens the page view instead of a sheet, here on a list of one
        // file.
        assertEquals(1, pages(a, 0).length);

        File first = saved("carol/carol_84841618.jpg");
        // Overwriting the saved file with a single byte marks it: if the batch fetched it again,
        // the byte would be replaced by the fixture data.
        Files.write(first.toPath(), new byte[] {7});
        // The batch starts from the second row's sheet, because the first row is saved and now
        // opens pages.
        sheet(a, 1).findViewById(R.id.more_option_download_all).performClick();
        TestHost.idleUntil(() -> user("carol").getUserDownloadList().size() == 3
                && db(d -> d.userDownloadDao().getDownloadList()).size() == 3);
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(first.toPath()));
        assertArrayEquals(media("carol_3.jpg"), Files.readAllBytes(saved("carol/carol_68521618.jpg").toPath()));
        // Tapping the third row opens the pages at index 2 over all three saved files, the new
        // file last.
        UserDownloadList[] files = pages(a, 2);
        assertEquals(3, files.length);
        assertEquals("carol_68521618", files[2].getFileName());
        assertEquals(0, pref.getInt("gc"));
    }

    @Test
    public void failedDownloadsRecordNothing() throws Exception {
        StoryViewActivity a = open(ALICE, "alice");
        // Started and stopped at once, this server leaves a base URL that nothing answers on, so
        // any fetch from it fails.
        FeedServer gone = new FeedServer(new File("stubs/feed-data"), 0);
        gone.start();
        gone.stop();
        List<Item> items = a.getItems();
        // Each item keeps its id, type and time, but its first image candidate now points at the
        // dead server and its other media list is empty.
        items.replaceAll(i -> new Item(i.getPk(), i.getMediaType(), new Item.ImageVersions2(Arrays.asList(new Item.Candidate(
                i.getImageVersions2().getCandidates().get(0).getUrl().replace(TestHost.server().baseUrl(), gone.baseUrl())))),
                Arrays.asList(), i.getTakenAt()));
        ((RecyclerView) a.findViewById(R.id.story_view_recycler_view)).getAdapter().notifyDataSetChanged();

        sheet(a, 0).findViewById(R.id.more_option_download).performClick();
        // A failed single download shows a ProgressDialog and then dismisses it, so the wait ends
        // once that dialog is no longer showing.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        sheet(a, 0).findViewById(R.id.more_option_download_all).performClick();
        // A failed batch is reported by this toast text.
        TestHost.idleUntil(() -> "Error Occur! Please try again".equals(ShadowToast.getTextOfLatestToast()));

        // After both failures there is no account, no row and no folder, and the counter is
        // unchanged at 0.
        assertNull(user("alice"));
        assertTrue(db(d -> d.userDownloadDao().getDownloadList()).isEmpty());
        assertFalse(saved("alice").exists());
        assertEquals(0, pref.getInt("gc"));
    }

    /** A known account's list grows with each new story, also after re-saving one it lists. */
    @Test
    public void laterDownloadsAddToTheKnownAccount() throws Exception {
        StoryViewActivity a = open(ALICE, "alice");
        sheet(a, 0).findViewById(R.id.more_option_download).performClick();
        TestHost.idleUntil(() -> user("alice") != null);
        File first = saved("alice/alice_13233141.jpg");
        // Deleting the file makes the tap on row 0 open a sheet again, so the same story is saved
        // a second time.
        assertTrue(first.delete());
        sheet(a, 0).findViewById(R.id.more_option_download).performClick();
        // Waiting for both the file and the counter value 2 makes sure the second save has
        // finished before the list is checked.
        TestHost.idleUntil(() -> first.exists() && pref.getInt("gc") == 2);
        // Saving again a story the account already lists adds no second entry.
        assertEquals(1, user("alice").getUserDownloadList().size());

        sheet(a, 1).findViewById(R.id.more_option_download).performClick();
        TestHost.idleUntil(() -> user("alice").getUserDownloadList().size() == 2);
        assertEquals("alice_27393141", user("alice").getUserDownloadList().get(1).getFileName());

        // The toolbar's up arrow closes the grid.
        ((Toolbar) a.findViewById(R.id.story_toolbar)).getChildAt(0).performClick();
        // The click on the toolbar's first child, its navigation button, finishes the activity.
        assertTrue(a.isFinishing());
    }

    private StoryViewActivity open(long id, String name) {
        // The Tray carries the account id, the name and a profile picture URL on the test server;
        // the two zeros fill its remaining fields.
        Tray tray = new Tray(id, new Tray.User(name, TestHost.server().baseUrl() + "/media/pp_" + name + ".jpg"), 0, 0L);
        // The grid reads its account from the "stories" JSON and the "userId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryViewActivity.class)
                .putExtra("userId", id).putExtra("stories", new Gson().toJson(tray));
        StoryViewActivity a = Robolectric.buildActivity(StoryViewActivity.class, intent).setup().get();
        RecyclerView grid = a.findViewById(R.id.story_view_recycler_view);
        // setup() returns before the stories load, and the adapter is set only once they arrive.
        TestHost.idleUntil(() -> grid.getAdapter() != null);
        return a;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView grid, int pos) {
        // An exact 480x2000 measure and layout make the grid create its view holders; without it
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(pos);
    }

    private static int badge(RecyclerView grid, int pos) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from.
        return shadowOf(((android.widget.ImageView) holder(grid, pos).itemView.findViewById(R.id.story_media_type))
                .getDrawable()).getCreatedFromResId();
    }

    /** Taps a story not yet saved and returns the bottom sheet it opens. */
    private static Dialog sheet(StoryViewActivity a, int pos) {
        // The last dialog is kept so the wait can tell the new sheet from one opened earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        holder(a.findViewById(R.id.story_view_recycler_view), pos).itemView.performClick();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a saved story; returns the files StoryPageActivity is opened on, checking its index. */
    private static UserDownloadList[] pages(StoryViewActivity a, int pos) {
        holder(a.findViewById(R.id.story_view_recycler_view), pos).itemView.performClick();
        // A one-element array lets the lambda store the intent it finds, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        TestHost.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(StoryPageActivity.class.getName(), next[0].getComponent().getClassName());
        // The -1 default makes a missing index fail the check.
        assertEquals(pos, next[0].getIntExtra("currentIndex", -1));
        return new Gson().fromJson(next[0].getStringExtra("filesToString"), UserDownloadList[].class);
    }

    private static File saved(String path) {
        // Saved files live under Downloads/InstagramStorySaver/<account>/; for example
        // saved("bob/bob_53252718.jpg") is bob's first story.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "InstagramStorySaver/" + path);
    }

    private static byte[] media(String name) throws Exception {
        // Fixture bytes come from the server's data folder, relative to the working directory.
        return Files.readAllBytes(new File("stubs/feed-data/media/" + name).toPath());
    }

    private static User user(String name) {
        return db(d -> d.user().findUserName(name));
    }

    /** Room refuses queries on the main thread, where the test runs. */
    private static <T> T db(Function<UserDownloadDB, T> query) {
        // supplyAsync runs the query on the common pool, and join blocks the test thread until it
        // returns, rethrowing any failure wrapped in a CompletionException.
        return CompletableFuture.supplyAsync(
                () -> query.apply(UserDownloadDB.Companion.getDatabase(RuntimeEnvironment.getApplication()))).join();
    }
}
