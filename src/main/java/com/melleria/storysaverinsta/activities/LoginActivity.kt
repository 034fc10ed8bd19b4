/*
 * Signs a user in through a WebView and records the session for the app. logIn enables cookies and
 * replaces the inflated layout with the WebView before loading Constants.LOGIN_URL. On each
 * navigation the client intercepts, it loads the URL itself and checks the cookie jar for that
 * login URL. Once a "sessionid" cookie appears, its value goes into SharedPref, all cookies are
 * wiped, a "private_session" flag is set, and MainActivity starts in a fresh task. Back navigates
 * inside the WebView while it has focus and history.
 */
package com.melleria.storysaverinsta.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.utils.Constants
import com.melleria.storysaverinsta.utils.SharedPref
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var cookieManager: CookieManager
    private lateinit var pref: SharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        webView = WebView(this)
        logIn()
    }


    private fun logInBtnOnClick() {
        loginBtn.setOnClickListener {
        }
    }

    private fun logIn() {
        pref = SharedPref.getInstance(this)
        cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // The WebView becomes the whole content view, replacing the layout set in onCreate.
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.loadUrl(Constants.LOGIN_URL)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                webView.loadUrl(url)

                // The session value is stored by getCookie before the cookies are removed;
                // CLEAR_TASK with NEW_TASK keeps the login screen out of the back stack.
                if (getCookie("sessionid")) {
                    cookieManager.removeAllCookies(null)
                    pref.putBoolean("private_session", true)
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                // Returning false after loadUrl lets the WebView also handle the navigation
                // itself.
                return false
            }
        }
    }

    private fun getCookie(cookieName: String): Boolean {
        // The cookie header is split on ";". The first entry containing the name is split on "=",
        // and its second part is stored, e.g. " sessionid=abc" stores "abc". No cookie yet: false.
        val cookieList =
            cookieManager.getCookie(Constants.LOGIN_URL)?.split(";") ?: return false
        cookieList.forEach {
            if (it.contains(cookieName)) {
                val partition = it.split("=")
                pref.putString("sessionid", partition[1])
                return true
            }
        }
        return false
    }

    override fun onBackPressed() {
        // WebView history is used only while the WebView has focus; otherwise the activity
        // finishes.
        if (webView.isFocused) {
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        }
        super.onBackPressed()
        finish()
    }

}
