/*
 * Helpers shared by the Robolectric tests and the start command. server() lazily starts one
 * FeedServer over stubs/feed-data and writes its base URL into the two host properties, so it must
 * run before anything reads them; both test classes therefore call it in @BeforeClass. signIn()
 * posts the login form to that server and takes the session value out of Set-Cookie, and
 * putCookie() places such a value in CookieManager. startProviders() registers the content
 * providers, idleUntil() pumps the main looper against a wall-clock limit, and screenshot()
 * renders a window to a PNG file.
 */
package com.melleria.storysaverinsta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import com.google.firebase.provider.FirebaseInitProvider;
import com.melleria.storysaverinsta.utils.Constants;
import feedserver.FeedServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import mediastore.DeviceMediaStore;
import org.robolectric.Robolectric;

/**
 * The host's part for tests and the start command: the stand-in feed server on this machine
 * (the app's hosts point at it), the sign-in a WebView would do, the media store, screenshots.
 */
public final class TestHost {
    /**
     * Guarded by the synchronized server() and kept for the whole JVM; nothing here stops it.
     */
    private static FeedServer server;

    private TestHost() {}

    /** Starts the stand-in server once, on a free port, and points the app's hosts at it. */
    public static synchronized FeedServer server() {
        if (server == null) {
            try {
                server = new FeedServer(new File("stubs/feed-data"), 0);
                server.start();
            } catch (Exception e) {
                // A failed start is rethrown unchecked, so @BeforeClass fails; server stays null,
                // so the next call tries again.
                throw new RuntimeException(e);
            }
            // Set only after start(), so baseUrl() carries the real port; the API host and the web
            // host both get the same base.
            System.setProperty("storysaver.api.host", server.baseUrl());
            System.setProperty("storysaver.web.host", server.baseUrl());
        }
        return server;
    }

    /** Signs in over HTTP as the login page's form would; returns the sessionid, or null. */
    public static String signIn(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.Companion.getLOGIN_URL()).openConnection();
        // Redirects are not followed, so the Set-Cookie header read below is the login answer's
        // own, not that of a later page.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The JDK's HttpURLConnection sends a POST body as application/x-www-form-urlencoded
            // unless told otherwise; the body is written without any encoding.
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Sends the request and reads the headers; the status itself is not checked, only whether
        // a cookie came back.
        c.getResponseCode();
        String cookie = c.getHeaderField("Set-Cookie");
        // Takes the first cookie's value: "sessionid=abc; Path=/" gives "sessionid=abc" and then
        // "abc"; with no Set-Cookie header the result is null.
        return cookie == null ? null : cookie.split(";")[0].split("=")[1];
    }

    /** Puts the session cookie where the login WebView would have it. */
    public static void putCookie(String sessionId) {
        // Keyed to the login URL, so CookieManager returns it for requests to that host.
        CookieManager.getInstance().setCookie(Constants.Companion.getLOGIN_URL(), "sessionid=" + sessionId);
    }

    /** Starts the providers as Android does when the app's process starts, and the media store. */
    public static void startProviders() {
        // FirebaseInitProvider is set up first, then DeviceMediaStore answers
        // MediaStore.AUTHORITY, so media-store queries in the app reach it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.melleria.storysaverinsta.firebaseinitprovider");
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Runs the main looper until the condition holds (network and background work finish). */
    public static void idleUntil(BooleanSupplier condition) {
        // The limit is wall-clock time, not the looper's clock, because the awaited work (network,
        // background threads) runs in real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks already due and does not advance the fake clock, so delayed
            // work must be moved on by the condition itself, as StoryPlayerTest does with play().
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // Gives background threads 20 ms to post their results before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window is drawn at a fixed 480×854 px whatever the configured display; EXACTLY makes
        // the layout fill that size.
        int width = 480, height = 854;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is made absolute, so the returned file
        // can be opened from anywhere.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
