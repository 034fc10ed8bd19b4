/*
 * Exercises the login screen's WebView client: asked to load the host's root page with a session
 * cookie stored, it saves the session under "sessionid" and starts MainActivity in a fresh task;
 * without sign-in nothing is saved and no screen starts.
 */
package com.melleria.storysaverinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.melleria.storysaverinsta.activities.LoginActivity;
import com.melleria.storysaverinsta.activities.MainActivity;
import com.melleria.storysaverinsta.utils.SharedPref;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void host() {
        TestHost.server();
    }

    private LoginActivity login;

    /** Builds the login screen and passes the page the WebView goes to next to its client. */
    private void navigate() {
        TestHost.startProviders();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads no pages, so the client is called directly as if the page
        // had redirected.
        client.shouldOverrideUrlLoading(webView, TestHost.server().baseUrl() + "/");
    }

    @Test
    public void signInStoresSessionAndOpensMain() throws Exception {
        // Signing in against the test host first gives the session value the saved one must equal.
        String session = TestHost.signIn("demo", "demo123");
        TestHost.putCookie(session);
        navigate();
        assertEquals(session, SharedPref.Companion.getInstance(login).getString("sessionid"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK with NEW_TASK removes the login screen from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    @Test
    public void navigationBeforeSignInStaysOnLoginPage() {
        navigate();
        // An unset key reads as an empty string, not null.
        assertEquals("", SharedPref.Companion.getInstance(login).getString("sessionid"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
