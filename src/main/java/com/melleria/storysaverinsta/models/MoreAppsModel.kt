package com.melleria.storysaverinsta.models

/**
 * One row of the more-apps list: its title, its package name and its icon URL.
 */
data class MoreAppsModel(val name: String, val appId: String, val imageUrl: String)
