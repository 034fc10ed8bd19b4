/*
 * Room row of the User table, keyed by userName, whose download list is kept in one JSON column
 * through Converters.
 */
package com.melleria.storysaverinsta.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "User")
class User (
    @PrimaryKey val userName: String,
    val profileUrl: String,
    val userDownloadList: MutableList<UserDownloadList> = mutableListOf()
)
