/*
 * A ViewPager that catches any exception thrown while deciding whether to intercept a touch, logs
 * it, and returns false so the touch goes on to the child views.
 */
package com.melleria.storysaverinsta.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    /**
     * A null context throws here, because ViewPager needs a non-null one.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
