/*
 * handleCategories groups items by category; groupBy keeps first-seen key order, and input order
 * within each list.
 */
package media

import com.live.deportzy.room.db.Item

class CategoryHandler(val items: List<Item>) {
    var categories: Map<String, List<Item>> = emptyMap()

    fun handleCategories() {
        categories = items.groupBy { it.category }
    }
}
