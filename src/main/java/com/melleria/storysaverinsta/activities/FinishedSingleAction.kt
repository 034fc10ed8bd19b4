/*
 * Takes a StoryViewActivity and returns without doing anything.
 */
package com.melleria.storysaverinsta.activities

internal object FinishedSingleAction :(StoryViewActivity) -> Unit{
    override fun invoke(activity: StoryViewActivity) {

    }
}
