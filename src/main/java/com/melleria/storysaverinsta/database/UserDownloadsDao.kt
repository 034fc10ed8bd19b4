/*
 * Room data access for userDownloads, keyed by downloadedFile: sorted listing, insert, deletes,
 * lookup and an existence check, all blocking calls.
 */
package com.melleria.storysaverinsta.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDownloadsDao {
    @Query("Select * from userDownloads order by downloadedFile asc")
    fun getDownloadList(): MutableList<UserDownloads>

    /**
     * When downloadedFile is already present, the stored row is kept and the new one is dropped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(userDownloads: UserDownloads)

    @Delete
    fun delete(userDownloads: UserDownloads)

    @Query("Delete from userDownloads")
    fun deleteAll()

    /**
     * Matches on downloadedFile, the primary key, so at most one row is removed.
     */
    @Query("Delete from userDownloads where downloadedFile = :name")
    fun deleteUser(name: String)

    /**
     * Returns null when no row has that key.
     */
    @Query("Select * from userDownloads where downloadedFile = :name")
    fun findName(name: String): UserDownloads?

    @Query("Select Exists(Select downloadedFile From userDownloads where downloadedFile = :name)")
    fun hasItem(name: String): Boolean
}
