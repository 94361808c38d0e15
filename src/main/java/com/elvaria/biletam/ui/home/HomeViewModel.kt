/*
 * Exposes a paged ticket list and its network status for the home screen, switching between the
 * signed-in user's tickets and an empty result depending on guest state. Guest state flows from
 * the user repository through isGuest into _isGuest, and each value rebuilds searchResult. tickets
 * and networkResult follow whichever result is current. Logout runs on a background dispatcher and
 * reports through logoutResult.
 */
package com.elvaria.biletam.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.elvaria.biletam.App
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.data.TicketRepository
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.TicketSearchResult
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel @Inject constructor(private val ticketRepository: TicketRepository) : ViewModel() {

    private val _isGuest: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The map only runs while isGuest has an active observer, so _isGuest, and with it tickets,
     * gets no value unless isGuest is observed.
     */
    val isGuest: LiveData<Boolean> = Transformations.map(App.userRepository.isGuestLiveData) {
        _isGuest.postValue(it)
        it
    }

    /**
     * Every emission, refresh included, starts an asynchronous clear of stored tickets and builds
     * a fresh search; for guests both LiveData stay empty, so tickets and networkResult never
     * emit.
     */
    private val searchResult: LiveData<TicketSearchResult> = Transformations.map(_isGuest) {
        clearTickets()
        if (!it) {
            // When not a guest, user must be non-null here or this throws.
            ticketRepository.getAllTickets(mapOf("user_id" to App.userRepository.user!!.id.toString()), viewModelScope)
        } else {
            TicketSearchResult(MutableLiveData(), MutableLiveData())
        }
    }

    val tickets: LiveData<PagedList<TicketInfo>> =
        Transformations.switchMap(searchResult) { it.data }
    val networkResult: LiveData<Result<Int>> =
        Transformations.switchMap(searchResult) { it.networkResult }

    private val _logoutResult = MutableLiveData<Result<String>>()
    val logoutResult: LiveData<Result<String>> get() = _logoutResult

    private fun clearTickets() {
        viewModelScope.launch(Dispatchers.IO) {
            ticketRepository.clearTickets()
        }
    }

    /**
     * Re-posting the same value re-runs the searchResult map, which clears and reloads the
     * tickets.
     */
    fun refresh() {
        _isGuest.postValue(_isGuest.value)
    }

    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            _logoutResult.postValue(App.userRepository.logout())
        }
    }

}
