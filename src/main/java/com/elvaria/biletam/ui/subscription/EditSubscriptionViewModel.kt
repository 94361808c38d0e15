/*
 * Holds the state of the subscription edit screen: the user's subscription, the category and city
 * compounds looked up from id strings the screen posts, and the outcome of saving. The screen
 * calls getCategories and getCities to feed the two switchMap lookups. It calls updateSubscription
 * to write the subscription on an IO coroutine, and the result arrives through submitResult.
 */
package com.elvaria.biletam.ui.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elvaria.biletam.App
import com.elvaria.biletam.data.CategoryCompound
import com.elvaria.biletam.data.CategoryRepository
import com.elvaria.biletam.data.CityCompound
import com.elvaria.biletam.data.CityRepository
import com.elvaria.biletam.data.Subscription
import com.elvaria.biletam.data.SubscriptionRepository
import com.elvaria.biletam.utils.Result

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditSubscriptionViewModel @Inject constructor(private val subscriptionRepository: SubscriptionRepository,
                                                    private val categoryRepository: CategoryRepository,
                                                    private val cityRepository: CityRepository) : ViewModel() {

    /**
     * Read once when the view model is built; the !! throws a NullPointerException if no user is
     * set, so a user must be present first.
     */
    val subscription = subscriptionRepository.getLiveData(App.userRepository.user!!.id)
    private val categorySids = MutableLiveData<String>()
    /**
     * Each new string posted to categorySids swaps the observed source to the repository's
     * LiveData for those ids, and the previous source stops being observed.
     */
    val categories: LiveData<CategoryCompound> = Transformations.switchMap(categorySids) {
        categoryRepository.getCompoundByIds(it)
    }
    private val citySids = MutableLiveData<String>()
    val cities: LiveData<CityCompound> = Transformations.switchMap(citySids) {
        cityRepository.getCompoundByIds(it)
    }
    private val _submitResult = MutableLiveData<Result<Subscription>>()
    val submitResult: LiveData<Result<Subscription>>
        get() = _submitResult

    /**
     * postValue may be called from any thread; if several values are posted before the main thread
     * runs, only the last one reaches the switchMap.
     */
    fun getCategories(sids: String) {
        categorySids.postValue(sids)
    }

    fun getCities(sids: String) {
        citySids.postValue(sids)
    }

    fun updateSubscription(subscription: Subscription) {

        // The update runs on the IO dispatcher and is cancelled with viewModelScope when the view
        // model is cleared; postValue hands the result back to main-thread observers.
        viewModelScope.launch(Dispatchers.IO) {

            _submitResult.postValue(
                subscriptionRepository.update(subscription)
            )
        }
    }

}
