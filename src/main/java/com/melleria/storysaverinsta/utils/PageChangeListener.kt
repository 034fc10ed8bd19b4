/*
 * Notes the selected page when a drag starts and compares it with the selected page once the pager
 * settles; equal means the drag went nowhere.
 */
package com.melleria.storysaverinsta.utils

import androidx.viewpager.widget.ViewPager

/**
 * Pager listener that reports a drag which ends on the page it started from.
 */
abstract class PageChangeListener : ViewPager.OnPageChangeListener {
    private var selectedPage = 0
    private var pageBeforeDrag = -1

    override fun onPageSelected(position: Int) {
        selectedPage = position
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_DRAGGING -> pageBeforeDrag = selectedPage
            ViewPager.SCROLL_STATE_IDLE -> {
                if (pageBeforeDrag == selectedPage) onPageScrollCanceled()
                // -1 means no drag, so settling after setCurrentItem alone never reports a cancel.
                pageBeforeDrag = -1
            }
        }
    }

    abstract fun onPageScrollCanceled()
}
