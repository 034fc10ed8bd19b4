/*
 * Name, location, type and pk of one downloaded file, stored inside a User row as JSON.
 */
package com.melleria.storysaverinsta.database

data class UserDownloadList(
    val fileName: String = "",
    val fileLocation: String = "",
    val fileType: String,
    val pk: Long
)
