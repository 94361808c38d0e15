package com.elvaria.biletam.ui.ticket

/**
 * Preference key for the city; changing it leaves values stored under the old key unread.
 */
internal const val PREFS_KEY_CITY = "city"
