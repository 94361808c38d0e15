/*
 * Runs sign-in and data-maintenance calls on the IO dispatcher inside the view model's coroutine
 * scope and exposes the sign-in outcome as LiveData. Only signIn publishes a result; clearing
 * tickets and fetching the subscription report nothing back.
 */
package com.elvaria.biletam.ui.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elvaria.biletam.App
import com.elvaria.biletam.data.SubscriptionRepository
import com.elvaria.biletam.data.TicketRepository
import com.elvaria.biletam.data.User
import com.elvaria.biletam.utils.Result

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val ticketRepository: TicketRepository
) :
    ViewModel() {
    private val _authResult = MutableLiveData<Result<User>>()
    val authResult: LiveData<Result<User>> = _authResult

    fun signIn(fieldsMap: Map<String, String>) {
        // Launched in viewModelScope, so the work is cancelled if the view model is cleared before
        // it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            // The user repository comes from the App object, not from the constructor like the
            // other two repositories.
            App.userRepository.let {
                val result = it.signIn(fieldsMap)
                // postValue is needed because this runs on an IO thread; setValue from a
                // background thread throws.
                _authResult.postValue(result)
            }
        }
    }

    fun clearTickets() {
        viewModelScope.launch(Dispatchers.IO) {
            ticketRepository.clearTickets()
        }
    }

    fun getSubscription() {
        viewModelScope.launch(Dispatchers.IO) {
            // The returned value is neither stored nor posted, so observers of this view model
            // never see it.
            subscriptionRepository.get()
        }
    }
}
