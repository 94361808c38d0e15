/*
 * Resolves comma-separated id strings into category and city compounds for FilterActivity. Each
 * posted string switches categories or cities over to a new repository lookup, so observers see
 * the result of the latest request only.
 */
package com.elvaria.biletam.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.elvaria.biletam.data.CategoryCompound
import com.elvaria.biletam.data.CategoryRepository
import com.elvaria.biletam.data.CityCompound
import com.elvaria.biletam.data.CityRepository
import javax.inject.Inject

class FilterViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository,
    private val cityRepository: CityRepository
) : ViewModel() {

    private val categorySids: MutableLiveData<String> = MutableLiveData()
    val categories: LiveData<CategoryCompound> = Transformations.switchMap(categorySids) { categoryRepository.getCompoundByIds(it) }

    private val citySids: MutableLiveData<String> = MutableLiveData()
    val cities: LiveData<CityCompound> = Transformations.switchMap(citySids) { cityRepository.getCompoundByIds(it) }

    /**
     * postValue allows calls from any thread. If two strings are posted before the main thread
     * runs, only the last one is kept.
     */
    fun getCategories(sids: String) {
        categorySids.postValue(sids)
    }

    fun getCities(sids: String) {
        citySids.postValue(sids)
    }
}
