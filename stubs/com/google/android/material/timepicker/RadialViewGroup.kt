// Stand-in for Material's time picker RadialViewGroup (an AAR).
package com.google.android.material.timepicker

import android.content.Context
import android.view.ViewGroup
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class RadialViewGroup(context: Context) : ViewGroup(context) {
    var radius = 0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = updateLayoutParams()

    // Centres the children evenly on a circle, the first at the top, going clockwise.
    fun updateLayoutParams() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val angle = 2 * Math.PI * i / childCount
            val x = width / 2 + (radius * sin(angle)).roundToInt() - child.measuredWidth / 2
            val y = height / 2 - (radius * cos(angle)).roundToInt() - child.measuredHeight / 2
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
