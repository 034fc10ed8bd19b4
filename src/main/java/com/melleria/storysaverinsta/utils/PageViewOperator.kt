/*
 * Lets the fragment change pages without depending on the activity's class.
 */
package com.melleria.storysaverinsta.utils

/**
 * Implemented by the story activity; the story fragment calls it when a user's stories run out at
 * either end.
 */
interface PageViewOperator {
    fun backPageView()
    fun nextPageView()
}
