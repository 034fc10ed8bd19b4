/*
 * Gson reads latest_reel_media into latestReelMedia by its SerializedName; id, user and seen match
 * their keys by name.
 */
package com.melleria.storysaverinsta.models

import com.google.gson.annotations.SerializedName

/**
 * One user's entry in the reels_tray feed, read by Gson from the feed's JSON. StoryViewActivity
 * gets it back as JSON in the "stories" extra. seen and latestReelMedia are times in seconds; seen
 * is 0 while nothing of the tray has been watched.
 */
data class Tray(
    val id: Long,
    val user: User,
    val seen: Int,
    @SerializedName("latest_reel_media") val latestReelMedia: Long
) {
    /**
     * Same shape as StoryModel.User, but a separate type.
     */
    data class User(
        val username: String,
        @SerializedName("profile_pic_url") val profilePicUrl: String
    )
}
