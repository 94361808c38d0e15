/*
 * Loads tickets from the web service page by page whenever the Room-backed paged list reaches its
 * end. Each page is stored through the dao, so the list picks up the new rows from the database
 * rather than from the response. onZeroItemsLoaded restarts from page 1, and onItemAtEndLoaded
 * asks for the next page until a short page arrives. The first page's item count and any failure
 * are reported through networkResult.
 */
package com.elvaria.biletam.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import com.elvaria.biletam.api.Webservice
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.getResponseErrorResult
import com.elvaria.biletam.utils.log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.awaitResponse

class TicketBoundaryCallback(
    private val webservice: Webservice,
    private val dao: TicketDao,
    private val scope: CoroutineScope,
    private val filter: Map<String, String>
) : PagedList.BoundaryCallback<TicketInfo>() {

    /**
     * Page to request next. It only advances after a full page succeeds, so a failed page is asked
     * for again on the next call.
     */
    private var lastRequestedPage = 1
    private val _networkResult = MutableLiveData<Result<Int>>()
    /**
     * Set before the coroutine starts and cleared on every outcome, so boundary calls that arrive
     * mid-fetch are dropped.
     */
    private var isRequestInProgress = false
    private var lastPageIsFinal = false

    val networkResult: LiveData<Result<Int>>
        get() = _networkResult

    /**
     * An empty local list means starting over, so the page and end markers are reset first.
     */
    override fun onZeroItemsLoaded() {
        lastRequestedPage = 1
        lastPageIsFinal = false
        requestAndSaveData()
    }

    /**
     * After a short page has been seen, reaching the end of the list fetches nothing more.
     */
    override fun onItemAtEndLoaded(itemAtEnd: TicketInfo) {
        if (!lastPageIsFinal)
            requestAndSaveData()
    }

    private fun requestAndSaveData() {
        if (isRequestInProgress)
            return
        else
            isRequestInProgress = true
        scope.launch(Dispatchers.IO) {
            try {
                // Map plus lets the right side win, so a "page" or "per_page" key in filter
                // replaces the paging value.
                val params = mutableMapOf(
                        "page" to lastRequestedPage.toString(),
                        "per_page" to NETWORK_PAGE_SIZE.toString()
                ) + filter
                val response = webservice.getTickets(params).awaitResponse()
                if (response.isSuccessful) {
                    val items = response.body()!!
                    dao.insertList(items)
                    val size = items.size
                    // Only the first page reports its count, for example Success(0) when nothing
                    // matches the filter.
                    if (lastRequestedPage == 1) {
                        _networkResult.postValue(Result.Success(size))
                    }
                    // A page shorter than the requested size is the last one
                    if (size < NETWORK_PAGE_SIZE) {
                        lastPageIsFinal = true
                    } else {
                        // For example, 50 items moves on to page 2, while 37 items marks the end.
                        lastRequestedPage++
                    }
                    isRequestInProgress = false
                } else {
                    isRequestInProgress = false
                    val errorResult = response.getResponseErrorResult()
                    _networkResult.postValue(errorResult)
                }
            } catch (e: Exception) {
                // A missing exception message becomes an empty string.
                val errorResult = Result.Error(e.message ?: "", e)
                log(errorResult.message)
                _networkResult.postValue(errorResult)
                isRequestInProgress = false
            }
        }
    }

    companion object {
        private const val NETWORK_PAGE_SIZE = 50
    }
}
