/*
 * Fragment whose whole view is a ListView of Item titles; ShowsFragment and LiveTvFragment share
 * it, and ResultRunnable hands them loaded lists.
 */
package content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.live.deportzy.room.db.Item

open class ItemListFragment : Fragment() {
    lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ListView(inflater.context).also { listView = it }

    fun showItems(items: List<*>) {
        // Each element is cast to Item, so any other element throws ClassCastException; the new
        // adapter replaces the old list.
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { (it as Item).title })
    }
}

class ShowsFragment : ItemListFragment()

class LiveTvFragment : ItemListFragment()
