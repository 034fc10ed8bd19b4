/*
 * Hosts SettingsFragment below a toolbar titled "Settings" whose up arrow closes the activity.
 */
package com.melleria.storysaverinsta.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.fragments.SettingsFragment
import com.melleria.storysaverinsta.utils.Helpers

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Helpers.statusBarColorChange(window,this)
        setContentView(R.layout.activity_settings)
        setToolbar()
        setSettingsFragment()
    }

    private fun setToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.settings_toolbar)
        setSupportActionBar(toolbar)
        // Non-null because setSupportActionBar has just installed the toolbar; the up arrow
        // enabled here reaches onOptionsItemSelected as android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title="Settings"
    }

    private fun setSettingsFragment(){
        // Runs on every onCreate, so after recreation any restored fragment in frag_container is
        // replaced by a new SettingsFragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frag_container, SettingsFragment())
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up just finishes this activity and returns to whatever started it, with no parent
        // navigation.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
