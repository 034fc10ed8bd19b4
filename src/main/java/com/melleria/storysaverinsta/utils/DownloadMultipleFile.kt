/*
 * Downloads a batch of story media in the background, shows the combined percentage in a
 * horizontal progress dialog, and then reports the outcome to a MultipleFilesDownloadStatus
 * listener. The caller passes a list of FileType items to execute, each with a URL in fName and a
 * kind in fType. A parallel list of UserInfoList entries supplies each saved file's base name
 * through its fName. doInBackground first contacts every URL to add up their lengths, then streams
 * each file, on Android 11 and up into a MediaStore entry under
 * Downloads/InstagramStorySaver/<userName> and on older versions into the folder path. Each saved
 * file is handed to MediaScanner, and the returned message decides the status passed to the
 * listener.
 */
package com.melleria.storysaverinsta.utils

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import com.melleria.storysaverinsta.database.FileType
import com.melleria.storysaverinsta.database.UserInfoList

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection

class DownloadMultipleFile(
    private val context: Context,
    private val folder: String,
    fileName: ArrayList<UserInfoList>?,
    private val userName: String,
    private var downloadStatus: MultipleFilesDownloadStatus?
) :
    AsyncTask<ArrayList<FileType>?, String?, String>() {
    private val progressDialog: ProgressDialog = ProgressDialog(context)
    private val fName: ArrayList<UserInfoList>? = fileName
    override fun onPreExecute() {
        //can change into custom dialog box
        progressDialog.setTitle("Downloading")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please wait while downloading.")
        progressDialog.show()
        super.onPreExecute()
    }

    /**
     * Returns one of three message strings that onPostExecute matches exactly; an exception on any
     * file stops the rest of the batch.
     */
    override fun doInBackground(vararg f_url: ArrayList<FileType>?): String {
        return try {
            var count: Int
            // Only the first list passed to execute is used; a null list throws and ends in the
            // generic error message.
            val tasks = f_url[0]!!
            var totalLength = 0
            // progress is counted over the bytes of all files together
            var total: Long = 0
            // This pass reads only each header length, so that percentages can cover the whole
            // batch before any bytes are written.
            for (task in tasks) {
                Log.e("f_url", task.fName)
                val url = URL(task.fName)
                val conection = url.openConnection() as URLConnection
                // contentLength is -1 when the server gives no length, and that value is added as
                // it is.
                val length = conection.contentLength
                totalLength += length
                Log.e("size", totalLength.toString())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // x pairs each task with the name at the same position in fName, so fName must
                // line up with tasks and hold at least as many entries, or the index throws and
                // the generic error results.
                var x = 0
                for (task in tasks) {
                    val url = URL(task.fName)
                    Log.e("url", url.toString())
                    val conection = url.openConnection() as URLConnection
                    conection.connect()
                    val length = conection.contentLength

                    // The bytes come from a fresh stream opened on the URL and are read in
                    // 8192-byte chunks.
                    val input: InputStream = BufferedInputStream(url.openStream(), 8192)
                    val fileNames: String
                    // A task typed "video" is saved as .mp4, and any other type, including null,
                    // is saved as .jpg.
                    if (task.fType == "video") {
                        fileNames = fName!![x].fName + ".mp4"
                    } else {
                        fileNames = fName!![x].fName + ".jpg"
                    }
                    // The MIME type is taken from the name just built, so it follows the same
                    // video/image split.
                    val fileMimType: String =
                        if (fileNames.contains(".mp4")) {
                            "video/*"
                        } else {
                            "image/*"
                        }
                    val resolver = context.contentResolver

                    // RELATIVE_PATH puts the entry under the public Downloads folder in
                    // InstagramStorySaver/<userName>; the folder argument plays no part on this
                    // path.
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileNames)
                        put(MediaStore.MediaColumns.MIME_TYPE, fileMimType)
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS + "/InstagramStorySaver/${userName}"
                        )
                    }

                    // insert returns null when the entry cannot be made, and the !! below then
                    // throws, ending the whole batch with the generic error message.
                    val imageUri: Uri? = resolver.insert(
                        MediaStore.Files.getContentUri("external"),
                        contentValues
                    )
                    val output = resolver.openOutputStream(imageUri!!)

                    val data = ByteArray(8192)

                    // Each file's streams are closed once it is written, or when writing it fails.
                    try {
                        while (input.read(data).also { count = it } != -1) {
                            total += count
                            // total keeps counting across files, so the bar covers the whole
                            // batch. For example, with 2,000,000 bytes in total, after 500,000
                            // bytes it shows 25. With no known total length none shows.
                            if (totalLength > 0) publishProgress("" + (total * 100 / totalLength).toInt())
                            output?.write(data, 0, count)
                        }
                        output?.flush()
                    } finally {
                        output?.close()
                        input.close()
                    }
                    // This path is built by hand to match RELATIVE_PATH above, so the scanner is
                    // pointed where the media store placed the file; the two strings must change
                    // together.
                    val imaFolder: String =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .toString() + "/InstagramStorySaver/${userName}/"
                    val file = File(imaFolder + fileNames)
                    // Constructing MediaScanner starts the scan by itself, so the object does not
                    // need to be kept.
                    MediaScanner(context, file, fileMimType)
                    if (x == fName.size - 1) {
                        Log.e("end ", x.toString() + " " + fName.size)
                        x = 0
                    }
                    x++
                }
                "Download finished"
            } else {
                // Before Android 11 the file is written straight to folder + fileNames, so folder
                // needs a trailing separator for the file to land inside it.
                var x = 0
                for (task in tasks) {
                    val url = URL(task.fName)
                    Log.e("url", url.toString())
                    val conection = url.openConnection() as URLConnection
                    conection.connect()
                    val length = conection.contentLength
                    val input: InputStream = BufferedInputStream(url.openStream(), 8192)
                    val fileNames: String
                    if (task.fType == "video") {
                        fileNames = fName!![x].fName + ".mp4"
                    } else {
                        fileNames = fName!![x].fName + ".jpg"
                    }
                    // If the folder cannot be made, the FileOutputStream below throws and the
                    // batch ends with the generic error.
                    val dir = File(folder)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val output: OutputStream = FileOutputStream(folder + fileNames)
                    val data = ByteArray(8192)
                    val fileMimType: String =
                        if (fileNames.contains(".mp4")) {
                            "video/*"
                        } else {
                            "image/*"
                        }
                    try {
                        while (input.read(data).also { count = it } != -1) {
                            total = total + count
                            if (totalLength > 0) publishProgress("" + (total * 100 / totalLength).toInt())
                            output.write(data, 0, count)
                        }
                        output.flush()
                    } finally {
                        output.close()
                        input.close()
                    }
                    val file = File(folder + fileNames)
                    MediaScanner(context, file, fileMimType)
                    if (x == fName.size - 1) {
                        Log.e("end ", x.toString() + " " + fName.size)
                        x = 0
                    }
                    x++
                }
                "Download finished"
            }
        } catch (e: Exception) {
            // Network failures are told apart only by the exception text. For example, a timeout
            // whose message contains "Connection timed out" maps to the network message, while any
            // other failure, such as the FileNotFoundException a 404 response raises, maps to the
            // generic one.
            if (e.toString().contains("Connection timed out") || e.toString()
                    .contains("Network is unreachable")
            ) {
                "Network Error Please try again"
            } else {
                Log.e("Error: ", e.toString())
                "Something went wrong"
            }
        }
    }

    override fun onProgressUpdate(vararg progress: String?) {
        // Each update carries a whole-number percentage string, set as the dialog's progress
        // against its default maximum of 100.
        progressDialog.progress = progress[0]!!.toInt()
    }

    /**
     * The dialog is dismissed first. A generic failure also shows a toast, while a network failure
     * only reports false to the listener. The listener must be set, since the !! throws on null
     * here.
     */
    override fun onPostExecute(message: String) {
        progressDialog.dismiss()
        if (message == "Something went wrong") {
            downloadStatus!!.finishedMultiple(message, false)
            Toast.makeText(context, "Error Occur! Please try again", Toast.LENGTH_SHORT).show()
        } else if (message == "Network Error Please try again") {
            downloadStatus!!.finishedMultiple(message, false)
        } else {
            downloadStatus!!.finishedMultiple(message, true)
        }
    }

    /**
     * Receives the batch result; status is true only when every file was written and the
     * background step returned "Download finished".
     */
    interface MultipleFilesDownloadStatus {
        fun finishedMultiple(message: String?, status: Boolean)
    }

}
