/*
 * Keeps tickets in step between a remote Webservice and a local TicketDao cache. Add, update and
 * delete call the server first and change the local store only when the response succeeds;
 * otherwise they return Result.Error built from the response or the exception. Paged lists are
 * read from the DAO, and a boundary callback fetches more pages over the network in the caller's
 * scope. Detail lookups publish through ticketInfo, where getInfoById and refreshTicket call each
 * other so a cache miss leads to a fetch.
 */
package com.elvaria.biletam.data

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.api.Webservice
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.TicketSearchResult
import com.elvaria.biletam.utils.getResponseErrorResult
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody
import retrofit2.awaitResponse

@Singleton
class TicketRepository @Inject constructor(
        private val webservice: Webservice,
        private val dao: TicketDao) {

    companion object {
        /**
         * Number of rows LivePagedListBuilder loads per page from the local database.
         */
        private const val DATABASE_PAGE_SIZE = 20
    }

    private val _ticketInfo = MutableLiveData<TicketInfo>()
    val ticketInfo: LiveData<TicketInfo>
        get() = _ticketInfo


    fun getAllTickets(filter: Map<String, String>, scope: CoroutineScope): TicketSearchResult {
        val dataSourceFactory = dao.getAllInfo()

        // Only the boundary callback gets the filter, for its network requests; the DAO data
        // source is built without it.
        val boundaryCallback = TicketBoundaryCallback(webservice, dao, scope, filter)

        val data = LivePagedListBuilder(dataSourceFactory, DATABASE_PAGE_SIZE)
                .setBoundaryCallback(boundaryCallback)
                .build()

        // Get the network errors exposed by the boundary callback
        return TicketSearchResult(data, boundaryCallback.networkResult)
    }


    suspend fun clearTickets() {
        dao.deleteAll()
    }

    suspend fun addTicket(ticket: Ticket): Result<Ticket> = try {
        val request = webservice.addTicket(ticket)
        val response = request.awaitResponse()
        if (response.isSuccessful) {
            // A successful response with no body throws here, and the catch turns that into
            // Result.Error.
            val newTicket = response.body()!!
            dao.insert(newTicket)
            Result.Success(newTicket)
        } else {
            response.getResponseErrorResult()
        }
    } catch (e: Exception) {
        // An exception with no message gives an empty message string.
        Result.Error(e.message ?: "", e)
    }

    suspend fun updateTicket(ticket: Ticket): Result<Ticket> = try {
        val request = webservice.updateTicket(ticket)
        val response = request.awaitResponse()
        if (response.isSuccessful) {
            // The ticket passed in is cached, not a copy returned by the server.
            dao.insert(ticket)
            Result.Success(ticket)
        } else {
            response.getResponseErrorResult()
        }
    } catch (e: Exception) {
        Result.Error(e.message ?: "", e)
    }

    suspend fun deleteTicket(ticketId: Int): Result<String> = try {
        val request = webservice.deleteTicket(ticketId)
        val response = request.awaitResponse()
        if (response.isSuccessful) {
            dao.delete(ticketId)
            Result.Success(response.body()!!)
        } else {
            response.getResponseErrorResult()
        }
    } catch (e: Exception) {
        Result.Error(e.message ?: "", e)
    }

    suspend fun refreshTicket(ticketId: Int) {
        try {
            val call = webservice.getTicket(ticketId)
            val response = call.awaitResponse()
            if (response.isSuccessful) {
                val ticket = response.body()!!
                dao.insert(ticket)
                // Reading back through getInfoById posts the info as the DAO builds it, not the
                // raw response.
                getInfoById(ticketId)
            } else {
                response.getResponseErrorResult().also {
                    // Failures here are shown as a toast instead of being returned, because this
                    // function returns nothing.
                    Toast.makeText(App.context, it.message, Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(App.context, e.message, Toast.LENGTH_LONG).show()
        }
    }


    suspend fun getInfoById(id: Int) {
        // ticketInfo is cleared first so observers do not keep showing the previous ticket while
        // this one loads.
        _ticketInfo.postValue(null)
        val t = dao.getInfoById(id)
        if (t != null) {
            _ticketInfo.postValue(t)
        } else {
            // On a cache miss the ticket is fetched, and refreshTicket calls back into this
            // function after inserting it.
            refreshTicket(id)
        }
    }


    fun getTicketById(id: Int): LiveData<Ticket> {
        return dao.getById(id)
    }

    suspend fun insert(tickets: List<Ticket>) {
        dao.insertList(tickets)
    }

    suspend fun uploadImage(file: MultipartBody.Part): Result<String> {
        try {
            val call = webservice.uploadImage(file)
            val response = call.awaitResponse()
            return if (response.isSuccessful) {
                Result.Success(response.body()!!)
            } else {
                response.getResponseErrorResult()
            }
        } catch (e: Exception) {
            // When the upload is cancelled, the message is a localized string rather than the
            // exception text.
            val message = if (e is CancellationException) {
                App.context.getString(R.string.msg_image_upload_canceled)
            } else {
                e.message ?: ""
            }
            return Result.Error(message, e)
        }
    }

    fun deleteImages(images: List<String>) {
        // For example, ["a.jpg","b.jpg"] is sent as files=a.jpg,b.jpg.
        val fileList = images.joinToString(",")
        val query = mapOf("files" to fileList)
        try {
            // execute() blocks the calling thread, and the outcome is not reported to the caller.
            webservice.deleteImages(query).execute()
        } catch (e: Exception) {
        }
    }


}
