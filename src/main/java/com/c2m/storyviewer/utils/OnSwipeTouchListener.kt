/*
 * Turns raw touch events on a view into click, long-press and vertical-swipe callbacks that
 * subclasses override. onTouch first hands each event to onTouchView, then uses the down and up
 * events to decide clicks, then feeds the same event to a GestureDetector whose inner listener
 * reports long presses and flings. The down position and time are shared state, so a click is
 * judged only against the latest ACTION_DOWN.
 */
package com.c2m.storyviewer.utils

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

open class OnSwipeTouchListener(context: Activity) :
    View.OnTouchListener {

    private val gestureDetector: GestureDetector

    private var startY : Float = 0f
    private var startX : Float = 0f
    private var touchDownTime = 0L

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        onTouchView(view, event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = now()
                startX = event.x
                startY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val endX = event.x
                val endY = event.y
                // Example: down at (10,10) and up at (60,90) 120 ms later gives 50+80=130, under
                // 150 and under 200 ms, so onClick runs.
                if (isAClick(startX, endX, startY, endY)) {
                    onClick(view)
                }
            }
        }
        // Because onDown returns true, the detector claims the gesture at ACTION_DOWN, so later
        // move and up events keep arriving for fling and long-press detection.
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Uses the sum of horizontal and vertical travel rather than straight-line distance, and both
     * limits are strict.
     */
    private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
        val differenceX = abs(endX - startX)
        val differenceY = abs(endY - startY)
        val differenceTime = now() - touchDownTime
        if (differenceTime < CLICK_TIME_THRESHOLD && differenceX + differenceY < TOUCH_MOVE_THRESHOLD) {
            return true
        }
        return false
    }

    private fun now() : Long{
        return System.currentTimeMillis()
    }

    open fun onSwipeTop() {}

    open fun onTouchView(view: View, event: MotionEvent) : Boolean{
        return false
    }

    open fun onSwipeBottom() {}

    open fun onClick(view: View) {}

    open fun onLongClick() {}

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            onLongClick()
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false

            // If e1 is null the !! throws, the catch prints it, and the fling is reported as
            // unhandled.
            try {
                // Vertical travel: positive means the finger moved down, so only up and down
                // swipes are reported.
                val diffY = e2.y - e1!!.y
                // Both the distance in pixels and the vertical speed must exceed 100; for example
                // a drag from y=500 to y=300 gives -200 and calls onSwipeTop.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return result
        }

    }

    companion object {

        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
        private const val CLICK_TIME_THRESHOLD = 200L
        private const val TOUCH_MOVE_THRESHOLD = 150L
    }

}
