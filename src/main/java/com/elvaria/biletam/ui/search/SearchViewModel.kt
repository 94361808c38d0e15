/*
 * Keeps the ticket search state for the search screen. A filter map, read as JSON from
 * SharedPreferences, drives a repository query. The query's paged data and network result are
 * exposed as LiveData. Each value posted to filter clears the stored tickets and starts a new
 * repository search in viewModelScope, and so does refresh re-posting the same value. The mapping
 * runs only while tickets or networkResult has an active observer.
 */
package com.elvaria.biletam.ui.search

import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.data.TicketRepository
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.TicketSearchResult

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchViewModel @Inject constructor(private val repository: TicketRepository,
                                          private val sharedPrefs: SharedPreferences,
                                          private val gson: Gson) : ViewModel() {
    private val filter = MutableLiveData<Map<String, String>>()
    /**
     * The block runs on the main thread for each new filter value. It starts the tickets clearing
     * on IO and then returns a fresh search result right away.
     */
    private val searchResult: LiveData<TicketSearchResult> = Transformations.map(filter) {
        //Clear old tickets as the filter changed
        clearTickets()

        repository.getAllTickets(it, viewModelScope)
    }

    val isFilterActive: LiveData<Boolean> = Transformations.map(filter) { it.isNotEmpty() }
    val tickets: LiveData<PagedList<TicketInfo>> = Transformations.switchMap(searchResult) { it.data }
    val networkResult: LiveData<Result<Int>> = Transformations.switchMap(searchResult) { it.networkResult }

    fun clearTickets() {
        viewModelScope.launch(Dispatchers.IO) { repository.clearTickets() }
    }

    fun search() {
        //Read the saved filter from preferences and update the filter
        val filterJson = sharedPrefs.getString(PREFS_KEY_FILTER, "") ?: ""
        // A missing or empty preference gives an empty map. isFilterActive then reports false.
        val filter: Map<String, String> = if (filterJson.isNotEmpty())
            gson.fromJson(filterJson, object : TypeToken<Map<String, String>>() {}.type) else emptyMap()

        this.filter.postValue(filter)
    }

    fun refresh() {
        // Re-posting the current map notifies observers even though it is unchanged. This makes
        // searchResult run the query again.
        filter.postValue(filter.value)
    }
}
