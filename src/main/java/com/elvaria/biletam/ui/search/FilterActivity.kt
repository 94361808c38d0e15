package com.elvaria.biletam.ui.search

/**
 * Preferences key for the filter; values saved under an old name are not read.
 */
const val PREFS_KEY_FILTER = "filter"
