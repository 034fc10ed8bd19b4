/*
 * Room type converters that turn the list and object fields of the entities into JSON text columns
 * with Gson and rebuild them when rows are read back.
 */
package com.melleria.storysaverinsta.database

import androidx.room.TypeConverter
import com.google.gson.Gson

class Converters {

    @TypeConverter
    fun listToJson(value: MutableList<UserInfoList>?): String = Gson().toJson(value)

    @TypeConverter
    fun jsonToList(value: String) = Gson().fromJson(value, Array<UserInfoList>::class.java).toList()

    @TypeConverter
    fun convertUserInfo(value: UserInfo?): String = Gson().toJson(value)

    @TypeConverter
    fun convertToUserInfo(value: String): UserInfo = Gson().fromJson(value, UserInfo::class.java)

    @TypeConverter
    fun convertUserDownloadList(value: MutableList<UserDownloadList>?): String =  Gson().toJson(value)

    /**
     * Parses through an array because a generic list type is erased at runtime, then copies it
     * into the MutableList that User.userDownloadList is declared as.
     */
    @TypeConverter
    fun userJsonToList(value: String): MutableList<UserDownloadList> = Gson().fromJson(value, Array<UserDownloadList>::class.java).toMutableList()


}
