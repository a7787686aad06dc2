/*
 * Forces sensor landscape, so either landscape rotation follows the device, and makes the window
 * full screen.
 */
package util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager

object ScreenUtils {
    fun applyLandscapeMode(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
