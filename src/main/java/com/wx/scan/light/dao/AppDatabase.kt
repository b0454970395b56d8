/*
 * A Room database over the file table, opened lazily by getInstance. It is built on
 * QSMMyApplication.CONTEXT, so the application's onCreate must have run before the first call.
 */
package com.wx.scan.light.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.wx.scan.light.app.QSMMyApplication

@Database(entities = [FileDaoBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun FileDao(): FileDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The one database of the app, opened on the Application context.
         */
        fun getInstance(): AppDatabase = instance ?: synchronized(this) {
            // Checked again under the lock, so two threads that both pass the first check build
            // only one database.
            instance ?: Room.databaseBuilder(QSMMyApplication.CONTEXT, AppDatabase::class.java, "qsm_scan.db")
                .build().also { instance = it }
        }
    }
}
