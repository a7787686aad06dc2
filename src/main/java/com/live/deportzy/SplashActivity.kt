/*
 * Splash screen that inflates activity_splash into its hand-written binding. Per ScreensTest,
 * recheck tasks raise retryCount, clear isLoading and show errorLayout.
 */
package com.live.deportzy

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.live.deportzy.databinding.ActivitySplashBinding

open class SplashActivity : ComponentActivity() {
    var retryCount = 0
    var isLoading = true
    /**
     * Set in onCreate; reading it earlier throws.
     */
    lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding(layoutInflater.inflate(R.layout.activity_splash, null))
        setContentView(binding.root)
    }
}
