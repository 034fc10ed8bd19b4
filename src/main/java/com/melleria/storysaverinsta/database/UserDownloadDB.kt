/*
 * Room database holding the User and userDownloads tables, built once and shared through
 * getDatabase, which hands callers the single instance from which both DAOs are taken.
 */
package com.melleria.storysaverinsta.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [User::class, UserDownloads::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class UserDownloadDB: RoomDatabase() {
    abstract fun user(): UserDao
    abstract fun userDownloadDao(): UserDownloadsDao

    companion object {
        /**
         * Volatile so that a database built inside the lock is seen by threads that read Instance
         * without taking the lock.
         */
        @Volatile
        private var Instance: UserDownloadDB? = null
        fun getDatabase(context: Context): UserDownloadDB {
            return Instance ?: synchronized(this) {
                // Builds from the application context so the long-lived database does not keep an
                // Activity in memory.
                Room.databaseBuilder(context.applicationContext, UserDownloadDB::class.java, "user_storyDb")
                    .build()
                    .also { Instance = it }
            }
        }
    }
}
