/*
 * User name and profile URL attached to each download row, kept there as a JSON column.
 */
package com.melleria.storysaverinsta.database

data class UserInfo(
    val userName:String = "",
    val userProfileUrl: String = ""
)
