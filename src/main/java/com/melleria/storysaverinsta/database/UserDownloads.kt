package com.melleria.storysaverinsta.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * downloadedFile is the primary key. userInfo is stored as a JSON string via Converters.
 */
@Entity(tableName = "user_downloads")
class UserDownloads constructor(
    @PrimaryKey val downloadedFile: String,
    @ColumnInfo(name = "file_parent_location")
    val parentFileLocation: String,
    @ColumnInfo(name = "file_location")
    val fileLocation: String,
    val userInfo: UserInfo = UserInfo()
)
