/*
 * Wraps one SharedPreferences file with typed getters and setters; every write uses apply, which
 * updates memory at once and saves to disk in the background.
 */
package com.melleria.storysaverinsta.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings, kept in one private SharedPreferences file. A key never written
 * reads as "" for strings and 0 for ints, so first-run checks such as "subs_premium" being empty
 * hold.
 */
class SharedPref private constructor(context: Context) {
    /**
     * The application context keeps a passed Activity from being held.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs.getString(key, "")

    /**
     * apply reports no failure and returns nothing; a read right after already sees the new value.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /**
     * Booleans, unlike strings and ints, take the caller's default.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        private const val PREF_NAME = "story_saver_pref"

        /**
         * The platform keeps one SharedPreferences object per file, so every instance reads and
         * writes the same values.
         */
        fun getInstance(context: Context): SharedPref = SharedPref(context)
    }
}
