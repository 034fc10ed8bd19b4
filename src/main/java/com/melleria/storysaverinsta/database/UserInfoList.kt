/*
 * One media item's name, location, type, index, pk and download URL, which Converters can turn to
 * and from JSON lists.
 */
package com.melleria.storysaverinsta.database

data class UserInfoList(
    val fName: String = "",
    val fLocation: String = "",
    val type: String,
    val index: Int,
    val pk: Long,
    val downloadUrl: String
)
