package com.melleria.storysaverinsta.models

/**
 * The reels_tray response: its "tray" array.
 */
data class StoryTrayModel(val tray: ArrayList<Tray>)
