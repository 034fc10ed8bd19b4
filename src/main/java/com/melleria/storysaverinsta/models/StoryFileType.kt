package com.melleria.storysaverinsta.models

/**
 * A saved file and its kind, "image" or "video".
 */
data class StoryFileType(val fileLocation: String, val fileType: String)
