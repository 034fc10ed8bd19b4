/*
 * Handles a request to download a single item. It calls singleDownloader when no downloads are
 * stored or the item is not marked downloaded. When the item is marked downloaded and
 * downloadedFile is non-empty, it checks folder + fileName + ext on disk: it warns if the file is
 * there, and otherwise warns and downloads again. Unlike the download-all flow, it does not
 * refresh the user record before downloading.
 */
package com.melleria.storysaverinsta.activities

import android.util.Log
import android.view.Gravity
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.database.UserDownloads
import java.io.File

internal class InsertDbAction(
    private val downloadList: List<UserDownloads>,
    private val activity: StoryViewActivity,
    private val fileName: String,
    private val folder: String,
    private val type: String,
    private val downloadUrl: String,
    private val username: String,
    private val downloaded: Boolean,
    private val findByName: UserDownloads,
    private val ext: String
) : (StoryViewActivity) -> Unit {
    override fun invoke(it: StoryViewActivity) {
        try {
            // With no stored downloads the disk is not consulted, and the file is fetched straight
            // away.
            if (downloadList.isEmpty()) {
                activity.singleDownloader(fileName, folder, type, downloadUrl, username)
            } else {
                try {
                    if (!downloaded) {
                        activity.singleDownloader(fileName, folder, type, downloadUrl, username)
                    } else if (findByName.downloadedFile.isNotEmpty()) {
                        // Reached only when downloaded is true and downloadedFile is non-empty. If
                        // downloadedFile is empty, no branch runs and the request has no effect.
                        if (File(folder + fileName + ext).exists()) {
                            AnimatedToast.Warning(
                                activity.applicationContext,
                                "Already Downloaded",
                                Gravity.BOTTOM,
                                0,
                                1
                            )
                        } else {
                            AnimatedToast.Warning(
                                activity.applicationContext,
                                "File not exists! Downloading again",
                                Gravity.BOTTOM,
                                0,
                                1
                            )
                            // The file is re-fetched with the same arguments as a first download,
                            // so it is written to the same name and folder that were just checked.
                            activity.singleDownloader(
                                fileName,
                                folder,
                                type,
                                downloadUrl,
                                username
                            )
                        }
                    }
                } catch (e: Exception) {
                    // A failure in the record-exists branch is logged and swallowed here.
                    Log.e(activity.TAG, "insertAllDb: inner", e)
                }
            }
        } catch (e: Exception) {
            // Catches failures from the empty-record path. In both handlers the exception is only
            // logged.
            Log.e(activity.TAG, "insertAllDb: outer", e)
        }
    }
}
