package com.elvaria.biletam.utils

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.elvaria.biletam.data.TicketInfo

/**
 * The paged tickets of one search and the network results of its page requests.
 */
data class TicketSearchResult(
    val data: LiveData<PagedList<TicketInfo>>,
    val networkResult: LiveData<Result<Int>>
)
