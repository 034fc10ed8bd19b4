/*
 * Robolectric tests that drive InstaStoryViewActivity against the shared local feed server that
 * TestHost starts. open() signs in, stores the session and builds the player for one user id, and
 * shown() waits for the pager's adapter and returns its first StoryDisplayFragment. Time moves
 * only through play(), which steps the main looper 16 ms at a time with Choreographer paused, so
 * frames and the player's timers advance together. tap() and event() send down and up touches at a
 * fraction of the touch view's width. The first test checks that an image advances to a video and
 * that the video then closes the activity; the second checks taps, a held press and the shared
 * progress state.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.melleria.storysaverinsta.activities.InstaStoryViewActivity;
import com.melleria.storysaverinsta.activities.MainApp;
import com.melleria.storysaverinsta.fragments.StoryDisplayFragment;
import com.melleria.storysaverinsta.utils.SharedPref;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StoryPlayerTest {
    @BeforeClass
    public static void host() {
        // Runs before any activity is built, so the host properties already point at the server;
        // server() starts it only once per JVM, so both test classes share it.
        TestHost.server();
    }

    @Test
    public void playsTheAccountsImageThenItsVideoThenCloses() throws Exception {
        InstaStoryViewActivity activity = open(17841400022L); // bob: an image, then a video
        StoryDisplayFragment fragment = shown(activity);
        View page = fragment.requireView();
        assertEquals("bob", ((TextView) page.findViewById(R.id.storyDisplayNick)).getText().toString());
        // One progress bar per story in bob's reel, the image and the video.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.storyDisplayProgress)).getChildCount());
        assertEquals(0, fragment.getCounter());
        assertEquals(View.VISIBLE, page.findViewById(R.id.storyDisplayImage).getVisibility());
        String video = TestHost.server().baseUrl() + "/media/bob_2.mp4";
        // getCachedSpans stays empty until bytes of that URL are written to the SimpleCache, so
        // this passes only once the second story has been fetched while the first one still shows.
        TestHost.idleUntil(() -> !MainApp.Companion.getSimpleCache().getCachedSpans(video).isEmpty()); // preloaded

        // play(5000) runs 313 frames of 16 ms (t = 0, 16, … 4992), or 5008 ms in total, enough for
        // the image's turn to end and the counter to reach 1.
        play(5000);
        assertEquals(1, fragment.getCounter());
        // 1000 is a full bar: the first story's bar is complete once the player has moved on.
        assertEquals(1000, bar(page, 0).getProgress());
        assertEquals(View.VISIBLE, page.findViewById(R.id.storyDisplayVideo).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.storyDisplayImage).getVisibility());
        assertFalse(activity.isFinishing());
        // The test does not fix the video's length, so it plays 100 ms at a time (7 frames, 112
        // ms) and idleUntil's 15 s wall-clock limit bounds the wait.
        TestHost.idleUntil(() -> {
            play(100);
            return activity.isFinishing(); // the video's own segment ran out: past the last page
        });
        // Closing leaves the video's bar full as well.
        assertEquals(1000, bar(page, 1).getProgress());
    }

    @Test
    public void tapsStepThroughTheStoriesAndAPressHolds() throws Exception {
        InstaStoryViewActivity activity = open(17841400033L); // carol: three images
        StoryDisplayFragment fragment = shown(activity);
        View touch = fragment.requireView().findViewById(R.id.storyDisplayTouch);

        tap(touch, 0.25f); // before the first story of the first page: it stays
        assertEquals(0, fragment.getCounter());
        // A tap at three quarters of the width moves forward one story, and a tap at one quarter
        // moves back.
        tap(touch, 0.75f);
        assertEquals(1, fragment.getCounter());
        tap(touch, 0.25f);
        assertEquals(0, fragment.getCounter());
        // This tap brings the counter back to 1 before the press is tested.
        tap(touch, 0.75f);

        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, touch.getWidth() / 2f));
        Thread.sleep(300); // longer than a tap
        // Six seconds with the finger down is longer than the 5000 ms that moved bob's image on,
        // yet the counter stays at 1 because the press holds playback.
        play(6000);
        assertEquals(1, fragment.getCounter());
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, touch.getWidth() / 2f));
        // Once the finger is released, the next 5000 ms moves on to the third image.
        play(5000);
        assertEquals(2, fragment.getCounter());
        // The shared progress state holds story index 2 for page 0.
        assertEquals(2, InstaStoryViewActivity.Companion.getProgressState().get(0));

        tap(touch, 0.75f); // past the last story of the last page: the activity closes
        assertTrue(activity.isFinishing());
        // Closing empties the shared progress state.
        assertEquals(0, InstaStoryViewActivity.Companion.getProgressState().size());
    }

    private static InstaStoryViewActivity open(long userId) throws Exception {
        // Sets up the providers before the activity is built, as on a process start.
        TestHost.startProviders();
        // Frames come only as play() moves the clock; else each frame moves it and idling never ends.
        ShadowChoreographer.setPaused(true);
        // The progress state is static and outlives an activity, so it is cleared here to keep one
        // test's positions out of the next.
        InstaStoryViewActivity.Companion.getProgressState().clear();
        // The session is stored under "sessionid" before the activity exists; signIn gives null on
        // a refused login, and that null would be stored as is.
        SharedPref.Companion.getInstance(RuntimeEnvironment.getApplication())
                .putString("sessionid", TestHost.signIn("demo", "demo123"));
        // The "userId" extra chooses whose reel plays: 17841400022 is bob and 17841400033 is carol
        // in the feed data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstaStoryViewActivity.class)
                .putExtra("userId", userId);
        // setup() runs the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(InstaStoryViewActivity.class, intent).setup().get();
    }

    private static StoryDisplayFragment shown(InstaStoryViewActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Each round idles the looper, plays one frame and checks for the adapter, for at most 15
        // s of real time.
        TestHost.idleUntil(() -> {
            play(16); // a pending layout holds back the answer on the main looper until a frame
            return pager.getAdapter() != null;
        });
        // Without this frame the pages have no layout and requireView() would find nothing to
        // assert on.
        play(16); // a frame lays the pages out
        // Fragment 0 is taken to be the page of the requested user's reel.
        return (StoryDisplayFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Lets ms pass frame by frame, as a display's frames would. */
    private static void play(long ms) {
        // Rounds up to whole frames: play(16) is one step, play(100) is 7 steps (112 ms), and a
        // zero or negative ms runs none; each idleFor runs whatever falls due in that span,
        // including the paused Choreographer's frames.
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static ProgressBar bar(View page, int i) {
        return (ProgressBar) ((ViewGroup) page.findViewById(R.id.storyDisplayProgress)).getChildAt(i);
    }

    private static void tap(View touch, float at) {
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, touch.getWidth() * at));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, touch.getWidth() * at));
        // Runs the work the touch up posted, so the counter has changed before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant, and y is fixed at 100, so only x
        // decides which side is touched.
        return MotionEvent.obtain(now, now, action, x, 100, 0);
    }
}
