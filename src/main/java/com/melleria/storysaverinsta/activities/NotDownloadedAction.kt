/*
 * Builds activity.userData so that it lists every file for the current story owner before a
 * multi-download. For a known user it adds each item from getItemList that is not already in the
 * stored list. For an unknown user it builds the list from activity.dn. In both cases userData
 * gets the owner's username, profile picture URL and the resulting list.
 */
package com.melleria.storysaverinsta.activities

import android.util.Log
import com.melleria.storysaverinsta.database.User
import com.melleria.storysaverinsta.database.UserDownloadList
import java.util.ArrayList

internal class NotDownloadedAction(
    private val activity: StoryViewActivity,
    private val currentUser: User
) : (StoryViewActivity) -> Unit {
    override fun invoke(it: StoryViewActivity) {
        if (activity.userPresent) {
            Log.e(activity.TAG, "notDownloaded: present")

            val userDownloadList = currentUser.userDownloadList //db files saved by user

            Log.e(activity.TAG, "notDownloaded: down ${userDownloadList.size}")
            val itemPManualList = activity.getItemList(activity.items)

            // The set difference uses UserDownloadList equality. Example: items {A, B, C} and
            // stored {A} give {B, C}, so two entries are added. Repeated items collapse into one
            // through toSet.
            val diffList = itemPManualList.toSet().minus(userDownloadList.toSet()) //difference
            Log.e(activity.TAG, "notDownloaded: item" + diffList.size)
            for (u in diffList) {
                Log.e(activity.TAG, "insertAllDb: ${u.pk}")
            }

            // This reads the same userDownloadList property as above, and the new entries are
            // appended to it.
            val singleUser = currentUser.userDownloadList //db files saved by user before
            for (files in diffList) {
                // Each difference entry is copied field by field into a new UserDownloadList
                // before it is added.
                singleUser.add(
                    UserDownloadList(
                        files.fileName,
                        files.fileLocation,
                        files.fileType,
                        files.pk
                    )
                )
            }
            activity.userData =
                User(
                    activity.stories.user.username,
                    activity.stories.user.profilePicUrl,
                    singleUser
                )

        } else {
            Log.e(activity.TAG, "notDownloaded: not present")
            val singleUser =
                ArrayList<UserDownloadList>() // accumulate list data after adding all fileInfo data

            // For an unknown user every entry in activity.dn becomes a record, with no comparison
            // against items or the disk.
            for (fileInfo in activity.dn) {

                val list = UserDownloadList(
                    fileInfo.fName,
                    fileInfo.fLocation,
                    fileInfo.type,
                    fileInfo.pk
                )

                singleUser.add(list)
            }

            activity.userData =
                User(
                    activity.stories.user.username,
                    activity.stories.user.profilePicUrl,
                    singleUser
                )
        }
    }
}
