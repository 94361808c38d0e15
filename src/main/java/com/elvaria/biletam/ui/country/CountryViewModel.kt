/*
 * Exposes the repository's country list as LiveData; getAll is called once, when the view model is
 * built, and that LiveData is kept for its lifetime.
 */
package com.elvaria.biletam.ui.country

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.elvaria.biletam.data.Country
import com.elvaria.biletam.data.CountryRepository
import javax.inject.Inject

class CountryViewModel @Inject constructor(
    private val repository: CountryRepository
) : ViewModel() {

    val countries: LiveData<List<Country?>?> = repository.getAll()
}
