/*
 * Turns a search query and a fixed cid into a paged city list. Each query update re-runs
 * switchMap, which swaps cities over to the LiveData returned by repository.search(query, cid).
 */
package com.elvaria.biletam.ui.city

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.elvaria.biletam.data.City
import com.elvaria.biletam.data.CityRepository
import com.elvaria.biletam.utils.AssistedSavedStateViewModelFactory
import com.squareup.inject.assisted.Assisted
import com.squareup.inject.assisted.AssistedInject

class CityViewModel @AssistedInject constructor(
    private val repository: CityRepository,
    @Assisted private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The cid key must be present in the handle, or this throws. It is read as Number and then
     * widened to Long.
     */
    private val cid = savedStateHandle.get<Number>(CityActivity.REQUEST_EXTRA_CID)!!.toLong()

    /**
     * It starts as null, so the first observer gets results for a null query.
     */
    private val query = MutableLiveData<String?>(null)
    val cities: LiveData<PagedList<City>>


    fun search(query: String?) {
        this.query.value = query
    }

    /**
     * This runs after query is initialised, since query is declared earlier in the class.
     */
    init {
        cities = Transformations.switchMap(query) {
            repository.search(it, cid)
        }
    }

    @AssistedInject.Factory
    interface Factory : AssistedSavedStateViewModelFactory<CityViewModel> {
        override fun create(savedStateHandle: SavedStateHandle): CityViewModel
    }
}
