package com.live.deportzy.databinding

import android.view.View
import com.live.deportzy.R

// Written by hand for activity_splash.xml: no view-binding generator runs in this build.
class ActivitySplashBinding(val root: View) {
    val errorLayout: View = root.findViewById(R.id.errorLayout)
}
