/*
 * Wraps an Activity; ScreensTest hands one to a K_MAIN_CHANGE_ICON TaskRunnable.
 */
package app.task

import android.app.Activity

class MainBridge(val activity: Activity)
