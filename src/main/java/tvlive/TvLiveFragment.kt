/*
 * TV live screen whose Controller maps loadState onto the inherited views. Only 2 shows the
 * content; any other value shows the spinner and text.
 */
package tvlive

import android.view.View
import home.LoadingFragment

class TvLiveFragment : LoadingFragment() {
    // 0 idle, 1 loading, 2 loaded
    var loadState = 0
    val controller = Controller()

    inner class Controller {
        fun refresh() {
            val loaded = loadState == 2
            progressBar.visibility = if (loaded) View.GONE else View.VISIBLE
            loadingText.visibility = progressBar.visibility
            contentView.visibility = if (loaded) View.VISIBLE else View.GONE
        }
    }
}
