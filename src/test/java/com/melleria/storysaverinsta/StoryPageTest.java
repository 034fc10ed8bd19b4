/*
 * Tests the saved-story pager (StoryPageActivity) and the single-file viewer (VideoImageActivity)
 * on real files written into the Downloads folder. storage and saveFiles set up the storage layout
 * and write the files, menu opens the floating action menu and returns its icons, and
 * checkRepostAndSend checks the share intents both screens produce for one file; these helpers are
 * static and package-visible. Order matters: storage must run before files are saved and before
 * FileProvider builds any content URI.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.melleria.storysaverinsta.activities.StoryPageActivity;
import com.melleria.storysaverinsta.activities.VideoImageActivity;
import com.melleria.storysaverinsta.database.UserDownloadList;
import com.melleria.storysaverinsta.models.StoryFileType;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryPageTest {
    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    @Before
    public void device() throws Exception {
        // Runs before each test, so each one starts with the storage layout set and FileProvider's
        // roots cleared.
        TestHost.startProviders();
        storage();
    }

    /** Download under the storage root FileProvider shares, as on a device; its roots found anew. */
    static void storage() throws Exception {
        // Pointing the public folders at the external storage root puts Download under the
        // directory that the provider's external_files root covers, which the content URIs checked
        // below depend on.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its path strategies in the static sCache by authority; clearing it
        // makes the roots be read again for the new storage location.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Writes a 40x30 JPEG and a copy of the sample video into the user's saved folder. */
    static File[] saveFiles(String user) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "InstagramStorySaver/" + user);
        dir.mkdirs();
        // The fixed names mean each call needs its own user folder, because Files.copy throws when
        // the target already exists.
        File image = new File(dir, "a.jpg"), video = new File(dir, "b.mp4");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank 40x30 bitmap compressed at quality 90 gives a small valid JPEG, whose
            // decoded size the tests check.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.copy(new File("stubs/feed-data/media/bob_2.mp4").toPath(), video.toPath());
        return new File[] {image, video};
    }

    /** Opens the floating menu (if closed) and returns its four icons: invite, repost, send, rate. */
    static List<View> menu(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> icons = new ArrayList<>();
        // There are at most two passes: the first collects the icons if the menu is already open,
        // and otherwise clicks the floating button so the second pass collects the icons it added.
        for (int pass = 0; pass < 2 && icons.isEmpty(); pass++) {
            // Idling first lets the menu's posted work add its buttons to the content frame.
            shadowOf(Looper.getMainLooper()).idle();
            View fab = null;
            for (int i = 0; i < content.getChildCount(); i++) {
                View child = content.getChildAt(i);
                // Each sub button wraps its icon as its first child, and the icon is what callers
                // click.
                if (child instanceof SubActionButton) icons.add(((ViewGroup) child).getChildAt(0));
                if (child instanceof FloatingActionButton) fab = child;
            }
            if (icons.isEmpty()) fab.performClick();
        }
        // Exactly four icons must be found, because callers click them by index 0 to 3.
        assertEquals(4, icons.size());
        return icons;
    }

    /** Clicks repost, then send, and checks both act on this saved file. */
    static void checkRepostAndSend(Activity activity, File file) {
        boolean video = file.getName().endsWith(".mp4");
        List<View> icons = menu(activity);
        icons.get(1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Repost goes through a chooser, and the intent it wraps names the target package.
        Intent repost = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(video ? "video/*" : "image/*", repost.getType());
        // The stream is a content URI from the app's provider: the external_files root, then
        // Download/InstagramStorySaver/<folder>/<name>, for example ending in
        // InstagramStorySaver/carol/b.mp4 for the video in the first test.
        assertEquals(Uri.parse("content://com.melleria.storysaverinsta.provider/external_files/Download/InstagramStorySaver/"
                + file.getParentFile().getName() + "/" + file.getName()), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        icons.get(2).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(video ? "video/mp4" : "image/jpeg", send.getType());
        // Unlike repost, send carries the raw file path as its stream and a concrete MIME type.
        assertEquals(Uri.parse(file.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The pager's page with (or without) a play button; there is one of each. */
    private static View page(ViewPager pager, boolean video) {
        // ViewPager keeps only nearby pages as children; with two items both are present, and only
        // one shows a play icon.
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((child.findViewById(R.id.video_play_icon).getVisibility() == View.VISIBLE) == video) {
                // A second match fails here, so the result is the only page of that kind.
                assertNull(found);
                found = child;
            }
        }
        return found;
    }

    @Test
    public void opensAtSavedIndexAndPagingMovesRepostAndSend() throws Exception {
        File[] files = saveFiles("carol");
        List<UserDownloadList> saved = Arrays.asList(
                new UserDownloadList("a.jpg", files[0].getPath(), "image", 1L),
                new UserDownloadList("b.mp4", files[1].getPath(), "video", 2L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryPageActivity.class)
                .putExtra("filesToString", new Gson().toJson(saved)).putExtra("activity", "story").putExtra("currentIndex", 1);
        StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class, intent).setup().get();
        ViewPager pager = page.findViewById(R.id.page_activity_view_pager);
        assertEquals(1, pager.getCurrentItem());
        checkRepostAndSend(page, files[1]);
        // The play icon hands the file path to VideoImageActivity instead of playing the video in
        // the pager.
        page(pager, true).findViewById(R.id.video_play_icon).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoImageActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(files[1].getPath(), play.getStringExtra("path"));

        // Moving to page 0 changes which file repost and send act on.
        pager.setCurrentItem(0);
        checkRepostAndSend(page, files[0]);
        ImageView picture = page(pager, false).findViewById(R.id.insta_image);
        // A width of 40 shows that the page decoded the JPEG written by saveFiles.
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void inviteToastsWithoutWhatsAppAndGoesOutWithIt() throws Exception {
        String json = new Gson().toJson(Arrays.asList(new StoryFileType(saveFiles("dave")[0].getPath(), "image")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryPageActivity.class)
                .putExtra("filesToString", json).putExtra("activity", "history");
        StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class, intent).setup().get();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException instead of being recorded, and the invite then shows its error
        // toast.
        shadowOf(page.getApplication()).checkActivities(true);
        menu(page).get(0).performClick();
        assertEquals("Error: Whats App not found", ShadowToast.getTextOfLatestToast());
        // Nothing is recorded as started while the package is missing.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Registering an activity in that package with an ACTION_SEND filter for any type makes
        // the invite intent resolve.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        menu(page).get(0).performClick();
        Intent invite = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp", invite.getPackage());
        // The invite text carries the app's store id.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.melleria.storysaverinsta"));
    }

    @Test
    public void viewerShowsImageAndStartsVideo() throws Exception {
        File[] files = saveFiles("erin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoImageActivity.class)
                .putExtra("type", "image").putExtra("path", files[0].getPath());
        VideoImageActivity viewer = Robolectric.buildActivity(VideoImageActivity.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.insta_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.insta_video).getVisibility());
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        checkRepostAndSend(viewer, files[0]);

        // The same intent is reused with its extras overwritten, so the second activity opens on
        // the video.
        intent.putExtra("type", "video").putExtra("path", files[1].getPath());
        viewer = Robolectric.buildActivity(VideoImageActivity.class, intent).setup().get();
        VideoView video = viewer.findViewById(R.id.insta_video);
        assertEquals(files[1].getPath(), shadowOf(video).getVideoPath());
        // isPlaying shows that the viewer starts playback when it opens, without a tap.
        assertTrue(video.isPlaying());
        checkRepostAndSend(viewer, files[1]);
    }
}
