// Stand-in for Material's CarouselLayoutManager (an AAR, no RecyclerView here): keylines over a view.
package com.google.android.material.carousel

import android.view.View

class CarouselLayoutManager(val view: View) {
    // Start, focal and end keyline positions across the view.
    var keylineState: FloatArray? = null

    fun refreshKeylineState() {
        keylineState = floatArrayOf(0f, view.width / 2f, view.width.toFloat())
        view.requestLayout()
    }
}
