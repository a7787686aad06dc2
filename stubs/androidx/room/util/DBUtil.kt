// Stand-in for Room's DBUtil (an AAR), on a platform SQLiteOpenHelper.
package androidx.room.util

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Commits the transaction only if block returns without throwing.
 */
fun <R> performBlocking(db: SQLiteOpenHelper, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteDatabase) -> R): R {
    val database = if (isReadOnly) db.readableDatabase else db.writableDatabase
    if (!inTransaction) return block(database)
    database.beginTransaction()
    try {
        return block(database).also { database.setTransactionSuccessful() }
    } finally {
        database.endTransaction()
    }
}
