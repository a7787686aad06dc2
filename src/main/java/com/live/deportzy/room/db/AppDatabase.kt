/*
 * Stores Item rows in SQLite behind a process-wide singleton: getInstance builds one
 * AppDatabase_Impl on the application context, and its onCreate makes the items table when the
 * file is first opened. ItemDao only keeps a reference back to the database.
 */
package com.live.deportzy.room.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

// An item of a list: type 1 shows, 2 live TV.
data class Item(val id: Long, val title: String, val type: Int, val category: String)

class ItemDao(val database: AppDatabase)

/**
 * onCreate runs only for a new file, so a schema change needs a version above 1 and work in
 * onUpgrade.
 */
abstract class AppDatabase(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    abstract fun itemDao(): ItemDao

    companion object {
        private var instance: AppDatabase? = null

        /**
         * Synchronized so that two threads can't each build a helper; the application context
         * keeps the singleton from holding an activity.
         */
        @Synchronized
        fun getInstance(context: Context) = instance ?: AppDatabase_Impl(context.applicationContext).also { instance = it }
    }
}

// Written by hand: Room's generator does not run in this build.
class AppDatabase_Impl(context: Context) : AppDatabase(context) {
    private val dao = ItemDao(this)

    override fun itemDao() = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY, title TEXT NOT NULL, type INTEGER NOT NULL, category TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
