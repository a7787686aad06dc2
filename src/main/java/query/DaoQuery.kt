/*
 * Loads the items of one type by binding kind as the query argument, then reads exactly count
 * rows; use closes the cursor.
 */
package query

import android.database.sqlite.SQLiteDatabase
import com.live.deportzy.room.db.Item

class DaoQuery(val kind: Int) : (SQLiteDatabase) -> List<Item> {
    override fun invoke(db: SQLiteDatabase): List<Item> =
        db.rawQuery("SELECT id, title, type, category FROM items WHERE type = ?", arrayOf(kind.toString())).use { c ->
            List(c.count) {
                // A cursor starts before the first row, so it must move before each read.
                c.moveToNext()
                Item(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3))
            }
        }
}
