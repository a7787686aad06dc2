/*
 * A view holding a Surface, its SurfaceTexture and listeners tied to a media3 Player. On detach it
 * posts a K_TEXTURE_RELEASE TaskRunnable to the main looper, so that task runs after
 * onDetachedFromWindow returns.
 */
package video

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import androidx.media3.common.Player
import app.task.TaskRunnable

class SurfaceListener(val owner: Player)

class VideoSurfaceView(context: Context) : View(context) {
    var surface: Surface? = null
    var surfaceTexture: SurfaceTexture? = null
    val listeners = mutableListOf<SurfaceListener>()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Handler(Looper.getMainLooper()).post(TaskRunnable(TaskRunnable.K_TEXTURE_RELEASE, this))
    }
}
