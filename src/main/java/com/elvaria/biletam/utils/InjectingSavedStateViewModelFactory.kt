package com.elvaria.biletam.utils

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import javax.inject.Inject

/**
 * Holds the assisted factories keyed by ViewModel class. create gives a ViewModelProvider factory
 * for one screen whose SavedStateHandle starts from defaultArgs (e.g. "pid", "cid", "ticket_id").
 */
class InjectingSavedStateViewModelFactory @Inject constructor(
    private val assistedFactories: Map<Class<out ViewModel>, @JvmSuppressWildcards AssistedSavedStateViewModelFactory<out ViewModel>>
) {
    fun create(owner: SavedStateRegistryOwner, defaultArgs: Bundle?): AbstractSavedStateViewModelFactory =
        object : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                val factory = assistedFactories[modelClass]
                    ?: throw IllegalArgumentException("No assisted factory bound for ${modelClass.name}")
                return factory.create(handle) as T
            }
        }
}
