/*
 * Gson target for one reel; profile_pic_url reaches profilePicUrl through SerializedName, the
 * other fields match by name.
 */
package com.melleria.storysaverinsta.models

import com.google.gson.annotations.SerializedName

/**
 * One user's reel_media response: the stories in "items" and their owner in "user".
 */
data class StoryModel(
    val items: ArrayList<Item>,
    val user: User
) {
    data class User(
        val username: String,
        @SerializedName("profile_pic_url") val profilePicUrl: String
    )
}
