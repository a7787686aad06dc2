// Stand-in for media3's Player (an AAR): keeps the surface it renders video to.
package androidx.media3.common

import android.view.Surface

class Player {
    var surface: Surface? = null
        private set

    fun setVideoSurface(surface: Surface?) {
        this.surface = surface
    }
}
