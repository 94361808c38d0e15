package com.elvaria.biletam.utils

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Assisted factory of a ViewModel that takes its SavedStateHandle at creation.
 */
interface AssistedSavedStateViewModelFactory<T : ViewModel> {
    fun create(savedStateHandle: SavedStateHandle): T
}
