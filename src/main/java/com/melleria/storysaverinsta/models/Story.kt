package com.melleria.storysaverinsta.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One story as the story player shows it: its media URL and the time it was taken, in
 * milliseconds.
 */
@Parcelize
data class Story(val url: String, val time: Long) : Parcelable {
    /**
     * A video URL's path ends in ".mp4"; the query after "?" is not part of it.
     */
    val isVideo: Boolean
        get() = url.substringBefore("?").endsWith(".mp4")
}
