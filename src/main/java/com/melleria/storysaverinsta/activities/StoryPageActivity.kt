package com.melleria.storysaverinsta.activities

/**
 * Log tag for this file, matching the activity name.
 */
private const val TAG="StoryPageActivity"
