/*
 * onCreate runs a K_LANDSCAPE_ORIENTATION TaskRunnable on this activity, which ScreensTest expects
 * to leave it sensor-landscape and full screen.
 */
package com.live.deportzy

import android.os.Bundle
import androidx.activity.ComponentActivity
import app.task.TaskRunnable

class LandscapeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TaskRunnable(TaskRunnable.K_LANDSCAPE_ORIENTATION, this).run()
    }
}
