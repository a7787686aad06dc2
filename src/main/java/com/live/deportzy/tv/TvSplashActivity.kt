/*
 * A TV splash screen that reuses SplashActivity unchanged.
 */
package com.live.deportzy.tv

import com.live.deportzy.SplashActivity

class TvSplashActivity : SplashActivity()
