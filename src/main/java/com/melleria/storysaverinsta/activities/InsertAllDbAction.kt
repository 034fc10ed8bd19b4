/*
 * Chooses how to handle a download-all request for a story set. With no stored downloads it
 * records the items and downloads all links. When the set is not marked downloaded, it records the
 * missing items and passes newDn to revisedMultiDownloader. When the set is marked downloaded and
 * downloadedFile is non-empty, it checks one file on disk and either warns that it is already
 * saved, or warns and downloads again. Every downloader call in this file is preceded by
 * notDownloaded.
 */
package com.melleria.storysaverinsta.activities

import android.util.Log
import android.view.Gravity
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.database.FileType
import com.melleria.storysaverinsta.database.UserDownloads
import com.melleria.storysaverinsta.database.UserInfoList
import java.io.File

internal class InsertAllDbAction(
    private val downloadList: List<UserDownloads>,
    private val activity: StoryViewActivity,
    private val folder: String,
    private val multiDownloadLinks: ArrayList<FileType>,
    private val username: String,
    private val isDownloaded: Boolean,
    private val newDn: ArrayList<UserInfoList>,
    private val multiDownloadLink: ArrayList<FileType>,
    private val findByName: UserDownloads,
    private val fileName: String,
    private val ext: String,
) : (StoryViewActivity) -> Unit {
    override fun invoke(it: StoryViewActivity) {
        try {
            // With no db record, every link is recorded through notDownloaded, then downloaded,
            // so userData is set before finishedMultiple writes it.
            if (downloadList.isEmpty()) {
                activity.notDownloaded()
                activity.multiDownloader(folder, multiDownloadLinks, username)
            } else {
                try {
                    // In this branch the revised downloader receives newDn and multiDownloadLink,
                    // not the full multiDownloadLinks list used on the empty-record path.
                    if (!isDownloaded) {
                        activity.notDownloaded()
                        activity.revisedMultiDownloader(
                            folder,
                            newDn,
                            multiDownloadLink,
                            username
                        )
                    } else if (findByName.downloadedFile.isNotEmpty()) {
                        // Reached only when isDownloaded is true and downloadedFile is non-empty.
                        // If downloadedFile is empty, neither branch runs and the request does
                        // nothing. The single path folder + fileName + ext stands as the check for
                        // the whole set.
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

                            // As on the other paths, the user record is refreshed before the files
                            // are downloaded again.
                            activity.notDownloaded()
                            activity.revisedMultiDownloader(
                                folder,
                                newDn,
                                multiDownloadLink,
                                username
                            )
                        }
                    }
                } catch (e: Exception) {
                    // A failure inside the record-exists branch is logged here and does not reach
                    // the outer handler.
                    Log.e(activity.TAG, "insertAllDb: inner", e)
                }
            }
        } catch (e: Exception) {
            // Catches failures from the empty-record path, such as notDownloaded or
            // multiDownloader throwing.
            Log.e(activity.TAG, "insertAllDb: outer", e)
        }
    }
}
