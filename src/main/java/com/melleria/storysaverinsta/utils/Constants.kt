/*
 * Holds shared app settings: the local storage root and folder name, and the Instagram endpoint
 * URLs built from the API and web hosts.
 */
package com.melleria.storysaverinsta.utils

import android.os.Environment

class Constants {
    companion object {
        var userId: Long? = null
        val DEFAULT_PATH = Environment.getExternalStorageDirectory().toString()
        const val STORAGE_FOLDER_NAME = "/InstagramStorySaver"

        const val KEYS = "YOUR_KEY_HERE"
        /** The hosts are settings: a run points them elsewhere with these system properties. */
        val API_HOST: String = System.getProperty("storysaver.api.host", "https://i.instagram.com")
        val WEB_HOST: String = System.getProperty("storysaver.web.host", "https://www.instagram.com")
        val BASE_URL = "$API_HOST/api/v1/feed"
        val LOGIN_URL = "$WEB_HOST/accounts/login/"
        val STORY_TRAY_URL = "$API_HOST/api/v1/feed/reels_tray/"
        /**
         * The string is formed once, from whatever userId holds when the companion is first used;
         * being a var, it can be reassigned later once an id is known.
         */
        var STORY_URL = "$BASE_URL/user/$userId/reel_media/"
    }
}
