/*
 * Parcelable bundle of a username, its profile picture URL and its story list.
 */
package com.c2m.storyviewer.data

import android.os.Parcelable
import com.melleria.storysaverinsta.models.Story
import kotlinx.parcelize.Parcelize

@Parcelize
data class StoryUser(val username : String, val profilePicUrl : String,val stories : ArrayList<Story>
) : Parcelable
