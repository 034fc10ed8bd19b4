/*
 * Room row of userDownloads, keyed by downloadedFile, recording a file's location and
 * parentFileLocation plus the owner's UserInfo, which Converters store as JSON.
 */
package com.melleria.storysaverinsta.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "userDownloads")
class UserDownloads constructor(
    @PrimaryKey val downloadedFile: String,
    @ColumnInfo(name = "parentFileLocation")
    val parentFileLocation: String,
    @ColumnInfo(name = "fileLocation")
    val fileLocation: String,
    val userInfo: UserInfo = UserInfo()
)
