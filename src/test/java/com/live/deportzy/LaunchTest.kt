/*
 * Resolves the launcher activity by intent rather than by class, so the test follows whatever the
 * manifest declares, then walks its content view depth first with two more spaces per level.
 */
package com.live.deportzy

import android.app.Activity
import android.content.Intent
import android.view.*
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

// The start: launches the manifest's MAIN/LAUNCHER activity and prints what its screen holds.
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test when no activity, or more than one, answers the intent.
        val name = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        println("Launched $name")
        print(activity.findViewById(android.R.id.content), "")
    }

    private fun print(view: View, indent: String) {
        val id = if (view.id == View.NO_ID) "" else " id/" + view.resources.getResourceEntryName(view.id)
        val text = if (view is TextView) " \"${view.text}\"" else ""
        // Dividing by 4 maps VISIBLE 0, INVISIBLE 4 and GONE 8 to indices 0, 1 and 2.
        println("$indent${view.javaClass.simpleName}$id$text " + arrayOf("visible", "invisible", "gone")[view.visibility / 4])
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
