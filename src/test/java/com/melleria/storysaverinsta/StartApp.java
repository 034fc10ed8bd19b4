/*
 * Walks the app through its launch path one activity at a time: each screen is built with
 * Robolectric, its outgoing intent is taken from the shadow and fed to the next build, and
 * TestHost.screenshot writes an image whose location is printed. The sign-in step stores a session
 * cookie, then calls the login WebView's client with the host's root URL, and LoginActivity then
 * starts MainActivity. From the third screen on, the waits poll a condition through
 * TestHost.idleUntil, because the tray list and the story image arrive asynchronously.
 */
package com.melleria.storysaverinsta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.melleria.storysaverinsta.activities.InstaStoryViewActivity;
import com.melleria.storysaverinsta.activities.LoginActivity;
import com.melleria.storysaverinsta.activities.MainActivity;
import com.melleria.storysaverinsta.activities.WelcomeActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The README's start command: the app on the stand-in server with the sample data, from the
 * launcher to the tray list and an account's first story, with a PNG of each screen. Not part of the suite (name ends not in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.server();
        TestHost.startProviders();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("Screen: " + TestHost.screenshot(welcome, "1-welcome"));
        // Moving the clock one second lets any delayed start posted by the welcome screen run;
        // without it no next intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen: " + TestHost.screenshot(main, "2-main-signed-out"));

        // The host's part of the sign-in: the login page's form, its cookie, the next URL.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's WebView is the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        TestHost.putCookie(TestHost.signIn("demo", "demo123"));
        // Calling the client directly plays the part of the page navigating to the root after the
        // form is sent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, TestHost.server().baseUrl() + "/");
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView trays = main.findViewById(R.id.stories_recycler_view);
        TestHost.idleUntil(() -> trays.getAdapter() != null && trays.getAdapter().getItemCount() > 0);
        // Two more seconds let the work queued after the list filled run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Screen: " + TestHost.screenshot(main, "3-main-trays"));

        // A tap on a tray's picture opens that account's stories; the first one shows.
        ShadowChoreographer.setPaused(true); // frames only as the clock is moved: its spinner never ends
        // Clicks the picture inside the first laid-out tray, not the row itself.
        trays.getChildAt(0).findViewById(R.id.story_user_icon).performClick();
        InstaStoryViewActivity story = Robolectric.buildActivity(InstaStoryViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.idleUntil(() -> {
            // With the choreographer paused, each pass advances the clock by one frame so the
            // image load can post its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // one frame
            ImageView image = story.findViewById(R.id.storyDisplayImage);
            return image != null && image.getDrawable() != null;
        });
        System.out.println("Screen: " + TestHost.screenshot(story, "4-story"));
    }
}
