/*
 * Asks the system media scanner to index one file. The constructor connects to the scanner, the
 * connected callback asks for a scan of the file's absolute path, and the completion callback
 * disconnects.
 */
package com.melleria.storysaverinsta.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri

import java.io.File

class MediaScanner(ctx: Context?, file: File, mimetype: String?) :
    MediaScannerConnection.MediaScannerConnectionClient {
    private val mMimetype: String?
    private val mFilename: String
    private val mConn: MediaScannerConnection
    override fun onMediaScannerConnected() {
        // A null or empty MIME type is passed as null, which lets the scanner infer the type from
        // the file extension.
        if (mMimetype.isNullOrEmpty()) {
            mConn.scanFile(mFilename, null)
        } else {
            mConn.scanFile(mFilename, mMimetype)
        }

    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        mConn.disconnect()
    }

    /**
     * The fields are set before connect, because onMediaScannerConnected reads them once the
     * connection is up.
     */
    init {
        mFilename = file.absolutePath
        mMimetype = mimetype
        mConn = MediaScannerConnection(ctx, this)
        mConn.connect()
    }
}
