/*
 * Decides what happens when a story item is picked. It rebuilds the item's expected saved path
 * from the owner's username, digits of the item's pk and an extension taken from its media type.
 * It opens the saved-files pager through getFolderList only when that file exists on disk and
 * fileInDb is true; otherwise it shows moreOptionDialog.
 */
package com.melleria.storysaverinsta.activities

import android.os.Build
import android.os.Environment
import android.util.Log
import com.melleria.storysaverinsta.models.Item
import java.io.File

internal class FileExistsCheck(
    private val story: Item,
    private val activity: StoryViewActivity,
    private val fileInDb: Boolean,
) : (StoryViewActivity) -> Unit {
    override fun invoke(it: StoryViewActivity) {

        // mediaType 1 maps to .jpg, 2 to .mp4, and any other value gets no extension.
        val ext: String = when (story.mediaType) {
            1 -> {
                ".jpg"
            }
            2 -> {
                ".mp4"
            }
            else -> {
                ""
            }
        }

        // Example: username "ann" and pk 1234567 give "7654" from the reversed digits and "1234"
        // from the front, so the name is "ann_76541234.jpg" for an image.
        val fileName = "${activity.stories.user.username}_${
            story.pk.toString().reversed().substring(0, 4)
        }${(story.pk.toString().substring(0, 4))}$ext"

        // On API 30 and later the folder sits under the public Downloads directory, and on older
        // versions under the storage root. Both paths end with the username and a slash, so
        // fileName can be appended directly.
        val folder: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/InstagramStorySaver/" + activity.stories.user.username + "/"
        } else {
            Environment.getExternalStorageDirectory()
                .toString() + "/StorySaver/" + activity.stories.user.username + "/"
        }
        // Both conditions must hold, so a file left on disk without a database record still leads
        // to the options dialog.
        if (File(folder + fileName).exists() && fileInDb) {
            Log.e(activity.TAG, "fileExists: $folder$fileName")
            activity.getFolderList(story.pk)
        } else {
            activity.moreOptionDialog(story)
        }
    }
}
