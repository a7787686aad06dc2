/*
 * Shows HomeFragment as the activity's content and offers a static helper that enables a
 * SplashActivity launcher component chosen by name suffix. ScreensTest expects a K_MAIN_POST task
 * to clear iconLoaded.
 */
package com.live.deportzy

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import home.HomeFragment

class MainActivity : ComponentActivity() {
    var iconLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a first start, because after recreation the fragment manager
        // restores the earlier HomeFragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commit()
        }
    }

    companion object {
        // Enables the launcher component SplashActivity + name; "" is the default icon.
        fun changeIcon(activity: Activity, name: String) {
            // The component is the SplashActivity class name plus the suffix, so an empty suffix
            // names SplashActivity itself. Only that component is enabled and others keep their
            // state. DONT_KILL_APP keeps the process running.
            activity.packageManager.setComponentEnabledSetting(
                ComponentName(activity, SplashActivity::class.java.name + name),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }
}
