/*
 * Base for screens built on fragment_loading: onCreateView keeps its progress bar, loading text
 * and content view. ScreensTest expects these to be visible, visible, gone at first and gone,
 * gone, visible after each screen's refresh task.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.live.deportzy.R

open class LoadingFragment : Fragment() {
    /**
     * Filled in onCreateView; touching these before the view exists throws.
     */
    lateinit var progressBar: View
    lateinit var loadingText: View
    lateinit var contentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_loading, container, false)
        progressBar = view.findViewById(R.id.progressBar)
        loadingText = view.findViewById(R.id.loadingText)
        contentView = view.findViewById(R.id.contentView)
        return view
    }
}

class HomeFragment : LoadingFragment()

class EpgFragment : LoadingFragment()
