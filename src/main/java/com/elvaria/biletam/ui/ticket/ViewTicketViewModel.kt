package com.elvaria.biletam.ui.ticket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.data.TicketRepository
import com.elvaria.biletam.utils.AssistedSavedStateViewModelFactory
import com.elvaria.biletam.utils.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewTicketViewModel (
    private val repository: TicketRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The ticket id must be in the saved state or this throws; any Number type is accepted and
     * converted to Int.
     */
    private val ticketId: Int = savedStateHandle.get<Number>(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID)!!.toInt()

    /**
     * LiveData of current ticket
     */
    val ticketInfo: LiveData<TicketInfo>

    init {
        // The repository's LiveData is exposed directly; loadTicketInfo only triggers the
        // repository to fill it.
        ticketInfo = repository.ticketInfo
        loadTicketInfo()
    }

    /**
     * Load ticket by id
     */
    fun loadTicketInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.getInfoById(ticketId)
        }
    }

    private val _deleteTicketResult = MutableLiveData<Result<String>>()
    val deleteTicketResult: LiveData<Result<String>>
        get() = _deleteTicketResult

    /**
     * Delete current ticket from database
     */
    fun deleteTicket() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = repository.deleteTicket(ticketId)
            // postValue because this runs on an IO thread, not the main thread.
            _deleteTicketResult.postValue(result)
        }
    }

    /**
     * Refresh current status
     */
    fun refreshTicket() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.refreshTicket(ticketId)
        }
    }

    /**
     * Interface for factory to create view model
     */
    interface Factory : AssistedSavedStateViewModelFactory<ViewTicketViewModel> {
        override fun create(savedStateHandle: SavedStateHandle): ViewTicketViewModel
    }

}
