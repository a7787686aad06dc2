// Stand-in for two library helpers: a Room-style query runner and a local-URL check.
package com.bumptech.glide

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

object c_2 {
    // Runs block on the readable or writable database, in a transaction when asked.
    fun N(db: SQLiteOpenHelper, readOnly: Boolean, inTransaction: Boolean, block: (SQLiteDatabase) -> Any?): Any? {
        val database = if (readOnly) db.readableDatabase else db.writableDatabase
        if (!inTransaction) return block(database)
        database.beginTransaction()
        try {
            return block(database).also { database.setTransactionSuccessful() }
        } finally {
            database.endTransaction()
        }
    }

    // A local (file:) URL needs no network.
    fun I(url: String) = url.startsWith("file:")
}
