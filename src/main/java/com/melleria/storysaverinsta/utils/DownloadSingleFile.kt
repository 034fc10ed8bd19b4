/*
 * Downloads one story photo or video in the background, shows its percentage in a horizontal
 * progress dialog, and then tells a SingleFileDownloadStatus listener whether it worked. execute
 * takes the media URL, and the constructor's fileName and type decide the saved name and
 * extension. On Android 11 and up the bytes go into a new MediaStore entry under
 * Downloads/InstagramStorySaver/<userName>; on older versions they go to folder + name. In both
 * cases MediaScanner then runs on the expected file path, and onPostExecute turns the returned
 * message into the listener's status.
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

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class DownloadSingleFile(
    val context: Context,
    fileName: String?,
    val folder: String,
    private val type: String,
    private val userName: String,
    private var singleFileDownloadStatus: SingleFileDownloadStatus?
) :
    AsyncTask<String?, String?, String>() {

    private val fName: String? = fileName
    private val progressDialog: ProgressDialog = ProgressDialog(context)

    override fun onPreExecute() {
        //can change into custom dialog box
        progressDialog.setTitle("Downloading")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please wait while downloading.")
        progressDialog.show()
        super.onPreExecute()

    }

    override fun doInBackground(vararg f_url: String?): String {
        return try {
            var count: Int
            // Only the first URL given to execute is used; a null or malformed one throws and ends
            // in the generic error message.
            val url = URL(f_url[0])
            Log.e("url", url.toString())
            val conection = url.openConnection()
            conection.connect()
            // length comes from the response headers and is what the percentages below are taken
            // against.
            val length = conection.contentLength
            val input: InputStream = BufferedInputStream(url.openStream(), 8192)

            // A null fName still gives a name through string templating, "null.mp4" or "null.jpg".
            val fileNames: String = if (type == "video") {
                "$fName.mp4"
            } else {

                "$fName.jpg"
            }
            // The folder is created on every Android version, even though from Android 11 the file
            // is stored through the media store.
            val f = File(folder)
            if (!f.exists()) {
                f.mkdirs()
            }

            val fileMimType: String =
                if (fileNames.contains(".mp4")) {
                    "video/*"
                } else {
                    "image/*"
                }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                var output: OutputStream?
                val resolver = context.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileNames)
                    put(MediaStore.MediaColumns.MIME_TYPE, fileMimType)
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS + "/InstagramStorySaver/${userName}"
                    )
                }

                // insert returns the new entry's content URI, or null if the entry cannot be made,
                // in which case the !! below throws.
                val imageUri: Uri? = resolver.insert(
                    MediaStore.Files.getContentUri("external"),
                    contentValues
                )
                // localFileExist gets the content URI string here; File finds no such path, so the
                // answer comes from opening the URI as a stream, and it is only logged.
                Log.e(TAG, "doInBackground: ${localFileExist(imageUri.toString(),context)}" )
                output = resolver.openOutputStream(imageUri!!)
                val data = ByteArray(8192)
                var total: Long = 0
                try {
                    while (input.read(data).also { count = it } != -1) {
                        total += count
                        // For example, with a length of 4,000,000 bytes, after 1,000,000 bytes read
                        // the bar shows 25. With no known length (-1, or 0) no progress is shown.
                        if (length > 0) publishProgress("" + (total * 100 / length).toInt())
                        output?.write(data, 0, count)
                    }
                    output?.flush()
                } finally {
                    output?.close()
                    input.close()
                }
                // The file was stored through the media store, under Downloads.
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .toString() + "/InstagramStorySaver/${userName}/" + fileNames
                )
                MediaScanner(context, file, fileMimType)
            } else {
                // The name is appended with no separator, so folder must end with one.
                val output: OutputStream = FileOutputStream(folder + fileNames)
                val data = ByteArray(8192)
                var total: Long = 0
                try {
                    while (input.read(data).also { count = it } != -1) {
                        total += count
                        if (length > 0) publishProgress("" + (total * 100 / length).toInt())
                        output.write(data, 0, count)
                    }
                    output.flush()
                } finally {
                    output.close()
                    input.close()
                }
                val file = File(folder + fileNames)
                MediaScanner(context, file, fileMimType)
            }

            "Download finished"
        } catch (e: Exception) {
            // Timeouts and unreachable networks give the network message, and every other failure
            // gives the generic one.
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
        progressDialog.progress = progress[0]!!.toInt()
    }

    /**
     * Both failure messages report false, and only "Download finished" reports true; a null
     * listener throws here.
     */
    override fun onPostExecute(message: String) {
        progressDialog.dismiss()
        if (message == "Something went wrong") {
            singleFileDownloadStatus!!.finishedSingle(message, false)
        } else if (message == "Network Error Please try again") {
            singleFileDownloadStatus!!.finishedSingle(message, false)
        } else {
            singleFileDownloadStatus!!.finishedSingle(message, true)
        }
    }

    /**
     * Receives the single download's result message and whether it succeeded.
     */
    interface SingleFileDownloadStatus {
        fun finishedSingle(message: String?, status: Boolean)
    }

    companion object {
        private const val TAG = "DownloadSingleFile"
    }
    fun localFileExist(localPathOrUri: String?, context: Context): Boolean {
        if (localPathOrUri.isNullOrEmpty()) {
            return false
        }

        val file = File(localPathOrUri)
        if (file.exists()) {
            return true
        }

        val contentResolver = context.contentResolver
        val fileUri = Uri.parse(localPathOrUri)

        try {
            // The stream is closed at once, because only whether it could be opened matters.
            val inputStream: InputStream? = contentResolver.openInputStream(fileUri)
            if (inputStream != null) {
                inputStream.close()
                return true
            }
        } catch (e: Exception) {
            // The URI does not exist or cannot be accessed
        }
        return false
    }
}
