/*
 * Holds the subscription screen's state as LiveData chains. Setting userId, categorySids or
 * citySids swaps in the matching repository LiveData through switchMap, so observers only see the
 * source for the latest input. A refresh fetches the subscription on the IO dispatcher and posts
 * the Result for the fragment.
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

class SubscriptionViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val categoryRepository: CategoryRepository,
    private val cityRepository: CityRepository
) : ViewModel() {

    val userId = MutableLiveData<Int>()
    /**
     * Nothing is emitted until userId is first set, and each new id drops the previous repository
     * source.
     */
    val subscription: LiveData<Subscription> = Transformations.switchMap(userId) {
        subscriptionRepository.getLiveData(it)
    }
    private val categorySids = MutableLiveData<String>()
    val categories: LiveData<CategoryCompound> = Transformations.switchMap(categorySids) {
        categoryRepository.getCompoundByIds(it)
    }
    private val citySids = MutableLiveData<String>()
    val cities: LiveData<CityCompound> = Transformations.switchMap(citySids) {
        cityRepository.getCompoundByIds(it)
    }
    private val _refreshResult = MutableLiveData<Result<Subscription>>()
    val refreshResult: LiveData<Result<Subscription>> = _refreshResult

    fun getSubscription() {
        // Throws if no user is stored; the fragment calls this only for non-guests. Setting value
        // must happen on the main thread, unlike the postValue calls below.
        userId.value = App.userRepository.user!!.id
    }

    fun getCategories(sids: String) {
        // postValue delivers later on the main thread, and several posts before delivery keep only
        // the last string.
        categorySids.postValue(sids)
    }

    fun getCities(sids: String) {
        citySids.postValue(sids)
    }

    fun refresh() {
        // viewModelScope cancels the fetch when the view model is cleared. postValue is required
        // because this block runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = subscriptionRepository.get()
            _refreshResult.postValue(result)
        }
    }
}
