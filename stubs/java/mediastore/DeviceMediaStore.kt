// Stand-in for the device's media store provider (authority "media"): a small working replacement,
// Robolectric has no media provider. insert() on a collection URI such as
// MediaStore.Files.getContentUri("external") remembers the row (DISPLAY_NAME, RELATIVE_PATH,
// MIME_TYPE), creates the empty file at <external storage>/RELATIVE_PATH/DISPLAY_NAME as Android
// does (RELATIVE_PATH's top folder is Environment's public directory of that name), and returns
// <collection URI>/<id>; openFile(uri, mode) (behind ContentResolver's openOutputStream/
// openInputStream) opens that file.
// Register it under Robolectric with authority "media", e.g.
//   Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class DeviceMediaStore : ContentProvider() {
    private class Row(val file: File, val mimeType: String?)

    private val rows = ConcurrentHashMap<Long, Row>()
    private val nextId = AtomicLong(1)

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Android's provider rejects a RELATIVE_PATH whose top folder the collection does not
        // allow; this stub accepts any.
        val relativePath = values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).orEmpty()
        val displayName = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
            ?: throw IllegalArgumentException("DISPLAY_NAME is required")
        // The top folder of RELATIVE_PATH ("Download/...") is a public directory, as on a device.
        val top = Environment.getExternalStoragePublicDirectory(relativePath.substringBefore('/'))
        val file = File(File(top, relativePath.substringAfter('/', "")), displayName)
        file.parentFile?.mkdirs()
        // When a file of that name exists, createNewFile keeps it, while Android's provider picks
        // a new name such as "name (1)".
        file.createNewFile()
        val id = nextId.getAndIncrement()
        rows[id] = Row(file, values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = row(uri) ?: throw FileNotFoundException("No media row for $uri")
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = row(uri)?.mimeType

    private fun row(uri: Uri): Row? = uri.lastPathSegment?.toLongOrNull()?.let { rows[it] }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        throw UnsupportedOperationException("query is not used by the app")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("update is not used by the app")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("delete is not used by the app")
}
