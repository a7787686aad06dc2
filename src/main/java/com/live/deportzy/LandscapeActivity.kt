package com.live.deportzy

import android.os.Bundle
import androidx.activity.o_2
import app.task.TaskRunnable

class LandscapeActivity : o_2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TaskRunnable(TaskRunnable.K_LANDSCAPE_ORIENTATION, this).run()
    }
}
