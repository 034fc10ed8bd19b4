/*
 * Opens the story pager on the files the user has already saved from the current story set. It
 * takes the user's download records and keeps those that match the activity's current items and
 * still exist on disk. It then finds the position of currentPk among them and hands the list,
 * encoded as Gson JSON, to StoryPageActivity together with that index.
 */
package com.melleria.storysaverinsta.activities

import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.melleria.storysaverinsta.database.User
import com.melleria.storysaverinsta.database.UserDownloadList
import java.io.File
import java.util.ArrayList

internal class FolderListAction(
    private val currentUser: User,
    private val activity: StoryViewActivity,
    private val currentPk: Long,
) : (StoryViewActivity) -> Unit {
    override fun invoke(it: StoryViewActivity) {
        try {
            val userDownloadList = currentUser.userDownloadList //files from db

            Log.e(activity.TAG, "getFolderList: ${userDownloadList.size}")

            val itemPManualList = activity.getItemList(activity.items)

            val userDownloadListEdit = ArrayList<UserDownloadList>()

            Log.e(activity.TAG, "getFolderList: item lt ${itemPManualList.size}")

            // retainAll matches records against getItemList results through UserDownloadList
            // equality, so only entries equal to a current item survive.
            userDownloadList.retainAll(itemPManualList) //keeping only the db entries that are also in the item list

            Log.e(activity.TAG, "getFolderList: item ${itemPManualList.size}")

            // A record whose file has been deleted is dropped here, so the pager receives only
            // paths that exist.
            for (u in userDownloadList) {
                //check for files present in file system
                if (File(u.fileLocation).exists()) {
                    //if present add it to new list
                    userDownloadListEdit.add(u)
                }
            }

            // The loop never breaks, so if several records share currentPk the last index wins. If
            // none matches, fileIndex keeps its earlier value.
            for ((index, n) in userDownloadListEdit.withIndex()) { //updating current story index
                if (n.pk == currentPk) {
                    activity.fileIndex = index
                }
            }

            val itemString = Gson().toJson(userDownloadListEdit)
            Log.e(activity.TAG, "getFolderList: $itemString")

            val intent = Intent(
                activity.applicationContext,
                StoryPageActivity::class.java
            )
            // The list travels as a JSON string under "filesToString", with "story" as the
            // activity tag and the start position as "currentIndex".
            intent.putExtra("filesToString", itemString)
            intent.putExtra("activity", "story")
            intent.putExtra("currentIndex", activity.fileIndex)
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, whether in the file checks, the JSON encoding or the activity start, is
            // only logged, and no pager opens.
            Log.e(activity.TAG, "getFolderList: error ", e)
        }
    }
}
