/*
 * Splash screen that plays the container's animated background and, after one second, opens
 * MainActivity as a fresh task. The task is cleared so Back does not return here. The animation
 * runs only between onResume and onPause.
 */
package com.melleria.storysaverinsta.activities

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.SharedPref

import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : AppCompatActivity() {

    private lateinit var anim: AnimationDrawable
    private lateinit var pref: SharedPref
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Helpers.statusBarColorChange(window, this)
        setContentView(R.layout.activity_welcome)
        pref = SharedPref.getInstance(this)

        // The container's background must be an AnimationDrawable or this cast throws. The frames
        // cross-fade, fading in over 500 ms and out over 600 ms.
        anim = container.background as AnimationDrawable
        anim.setEnterFadeDuration(500)
        anim.setExitFadeDuration(600)

        // Whatever the stored "subs_premium" value is, both branches start MainActivity after 1000
        // ms. The !! throws if getString returns null.
        val subsPremium = pref.getString("subs_premium")!!
        if (subsPremium.length == 0) {
            Handler().postDelayed(Runnable {
                val i = Intent(this@WelcomeActivity, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes this splash activity from the back
                // stack when MainActivity starts.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }, 1000)
        } else {
            Handler().postDelayed(Runnable {
                val i = Intent(this@WelcomeActivity, MainActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }, 1000)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!anim.isRunning) anim.start()
    }

    override fun onPause() {
        super.onPause()
        if (anim.isRunning) anim.stop()
    }
}
