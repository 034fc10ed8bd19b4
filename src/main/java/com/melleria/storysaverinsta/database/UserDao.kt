/*
 * Room data access for the User table: sorted listing, insert, delete one or all rows, lookup,
 * update and an existence check by userName. The database builder does not allow main-thread
 * queries, so these blocking calls must run on a background thread.
 */
package com.melleria.storysaverinsta.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {
    @Query("Select * from User order by userName asc")
    fun downloadList(): MutableList<User>

    /**
     * A user whose userName is already stored is left unchanged, so changing a stored user's data
     * goes through updateUser instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertUser(user: User)

    @Delete
    fun deleteUser(user: User)

    @Query("Delete from User")
    fun deleteAllUsers()

    @Query("Delete from User where userName = :name")
    fun deleteSelectedUser(name: String)

    @Query("Select * from User where userName = :name")
    fun findUserName(name: String): User?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateUser(user: User)

    /**
     * Yields true when a row with this exact name exists, without loading that row.
     */
    @Query("Select Exists(Select userName From User where userName = :name)")
    fun isPresent(name: String): Boolean

}
