/*
 * Records one downloaded file in the user data held by the activity. If the activity already knows
 * the user, it scans the user's list for the pk and sets filePresent. Only when the pk is absent
 * does it append a new entry and rebuild userData from the story owner's username and profile
 * picture URL. For an unknown user it starts a one-entry list. Its results are left in
 * activity.filePresent and activity.userData.
 */
package com.melleria.storysaverinsta.activities

import android.util.Log
import com.melleria.storysaverinsta.database.User
import com.melleria.storysaverinsta.database.UserDownloadList
import java.util.ArrayList

internal class InsertDbPresenceAction(
    private val activity: StoryViewActivity,
    private val currentUser: User,
    private val pk: Long,
    private val fileName: String,
    private val fileLocation: String,
    private val type: String,
) : (StoryViewActivity) -> Unit {
    override fun invoke(it: StoryViewActivity) {
        // currentUser is only read in this branch, when userPresent is true.
        if (activity.userPresent) {

            val single: MutableList<UserDownloadList> =
                currentUser.userDownloadList //db files saved by user

            activity.filePresent = false
            // Duplicates are detected by pk alone, and the scan stops at the first match.
            for (ind in single) {
                if (ind.pk == pk) {
                    activity.filePresent = true
                    Log.e(activity.TAG, "insertDb: present")
                    break
                }
            }
            // When the pk is already present, userData is not reassigned by this call.
            if (!activity.filePresent) {

                // The new entry is added to the list taken from currentUser, which is then wrapped
                // in a fresh User.
                single.add(
                    //adding file
                    UserDownloadList(
                        fileName,
                        fileLocation,
                        type,
                        pk
                    )
                )


                activity.userData = User(
                    //updating user file list
                    activity.stories.user.username,
                    activity.stories.user.profilePicUrl,
                    single
                )
            }
        } else {
            // A user not yet in the database cannot already have the file, so filePresent is reset
            // to false.
            activity.filePresent = false

            //new user, create list
            val single = ArrayList<UserDownloadList>()

            single.add(
                UserDownloadList(
                    fileName,
                    fileLocation,
                    type,
                    pk
                )
            )

            activity.userData = User(
                //creating new user file list
                activity.stories.user.username,
                activity.stories.user.profilePicUrl,
                single
            )
        }
    }
}
