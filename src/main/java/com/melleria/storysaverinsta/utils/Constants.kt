package com.melleria.storysaverinsta.utils

import android.os.Environment

class Constants {
    companion object {
        var userId: Long? = null
        val DEFAULT_PATH = Environment.getExternalStorageDirectory().toString()
        const val STORAGE_FOLDER_NAME = "/InstagramStorySaver"

        const val KEYS = "YOUR_KEY_HERE"
        const val BASE_URL = "https://i.instagram.com/api/v1/feed"
        const val LOGIN_URL = "https://www.instagram.com/accounts/login/"
        const val STORY_TRAY_URL = "https://i.instagram.com/api/v1/feed/reels_tray/"
        /**
         * The interpolation runs once, when the companion first loads; a later change to userId
         * does not update this string unless it is reassigned.
         */
        var STORY_URL = "https://i.instagram.com/api/v1/feed/user/$userId/reel_media/"
    }
}
