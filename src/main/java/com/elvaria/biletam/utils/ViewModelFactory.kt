/*
 * Hands out ViewModels for a ViewModelProvider. Dagger injects a map from each ViewModel class to
 * its Provider, and create looks up the requested class and returns provider.get() cast to T.
 */
package com.elvaria.biletam.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/**
 * Builds each ViewModel from the provider that Dagger's map holds for its class.
 */
class ViewModelFactory @Inject constructor(
    private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The lookup uses the exact class requested, so a subclass or a class with no binding
        // fails here with IllegalArgumentException.
        val provider = viewModels[modelClass]
            ?: throw IllegalArgumentException("No ViewModel provider bound for ${modelClass.name}")
        return provider.get() as T
    }
}
