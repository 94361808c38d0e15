/*
 * Backs a screen for creating or editing a ticket. It loads a ticket, category and city info,
 * checks the name and contact inputs, and submits the ticket. The ticket, category and city
 * lookups each follow the same pattern: a private id LiveData feeds a switchMap that queries a
 * repository, so the UI observes the public LiveData and triggers loads through the get functions.
 * The add, update, image upload and image delete calls run on Dispatchers.IO in viewModelScope, so
 * they are cancelled when the ViewModel is cleared. Results come back through postValue.
 */
package com.elvaria.biletam.ui.ticket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvaria.biletam.api.UploadRequestBody
import com.elvaria.biletam.data.CategoryRepository
import com.elvaria.biletam.data.CityRepository
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.TicketRepository
import com.elvaria.biletam.utils.FieldState
import com.elvaria.biletam.utils.InputValidation
import com.elvaria.biletam.utils.Result
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class EditTicketViewModel @Inject constructor(
    private val ticketRepository: TicketRepository,
    private val categoryRepository: CategoryRepository,
    private val cityRepository: CityRepository
) : ViewModel() {

    private val ticketId = MutableLiveData<Int>()
    /**
     * switchMap drops the previous repository source whenever a new id arrives, so observers only
     * see data for the latest id; nothing loads until getTicket is called.
     */
    val ticket = Transformations.switchMap(ticketId) { id ->
        ticketRepository.getTicketById(id)
    }

    fun getTicket(id: Int) {
        // postValue can be called from any thread but delivers on the main thread later, so ticket
        // does not change before this function returns.
        ticketId.postValue(id)
    }

    private val categoryId = MutableLiveData<Int>()
    val category = Transformations.switchMap(categoryId) { id ->
        categoryRepository.getById(id)
    }

    fun getCategory(id: Int) {
        categoryId.postValue(id)
    }

    private val cityId = MutableLiveData<Long>()
    val cityInfo = Transformations.switchMap(cityId) { id ->
        cityRepository.getInfoById(id)
    }

    fun getCityInfo(id: Long) {
        cityId.postValue(id)
    }

    private val _nameFieldState = MutableLiveData(FieldState())
    val nameFieldState: LiveData<FieldState> = _nameFieldState

    fun validateName(text: String, strict: Boolean) {
        // The previous state is handed to validateInput together with the text and strict flag;
        // the non-null assertion holds because the LiveData starts with FieldState().
        _nameFieldState.value = InputValidation.validateInput(
            _nameFieldState.value!!,
            text,
            strict
        ) {
            InputValidation.validateBlank(text)
        }
    }

    private val _contactFieldState = MutableLiveData(FieldState())
    val contactFieldState: LiveData<FieldState> = _contactFieldState

    fun validateContact(text: String, strict: Boolean) {
        _contactFieldState.value =
            InputValidation.validateInput(_contactFieldState.value!!, text, strict) {
                InputValidation.validateBlank(text)
            }
    }

    /**
     * Overwrites both field states directly, without running InputValidation on any text.
     */
    fun setFieldsValid() {
        _nameFieldState.value = FieldState(null, true)
        _contactFieldState.value = FieldState(null, true)
    }

    private val _submitTicketResult = MutableLiveData<Result<Ticket>>()
    val submitTicketResult: LiveData<Result<Ticket>> = _submitTicketResult

    /**
     * addTicket and updateTicket post to the same result LiveData, so an observer cannot tell
     * which call produced a given result.
     */
    fun addTicket(ticket: Ticket) {
        viewModelScope.launch(Dispatchers.IO) {
            _submitTicketResult.postValue(ticketRepository.addTicket(ticket))
        }
    }

    fun updateTicket(ticket: Ticket) {
        viewModelScope.launch(Dispatchers.IO) {
            _submitTicketResult.postValue(ticketRepository.updateTicket(ticket))
        }
    }

    private val _uploadImageResult = MutableLiveData<Result<String>>()
    val uploadImageResult: LiveData<Result<String>> = _uploadImageResult

    /**
     * Only the latest upload job is kept; a second uploadImage call replaces this reference, so
     * cancelImageUpload can then reach only the newer job.
     */
    private var uploadImageJob: Job? = null

    fun uploadImage(filePath: String, listener: UploadRequestBody.UploadProgressListener) {
        val file = File(filePath)
        val requestBody = UploadRequestBody(file, listener)
        // The file is sent as a multipart part named "image" under its own file name, with
        // UploadRequestBody passing progress to the listener.
        val multipartBody = MultipartBody.Part.createFormData(
            "image",
            file.name,
            requestBody
        )
        uploadImageJob = viewModelScope.launch(Dispatchers.IO) {
            _uploadImageResult.postValue(ticketRepository.uploadImage(multipartBody))
        }
    }

    fun cancelImageUpload() {
        // Does nothing if no upload has been started.
        uploadImageJob?.cancel()
    }

    fun deleteImages(images: List<String>) {
        // Nothing is posted for this call, so the UI gets no result for the deletion.
        viewModelScope.launch(Dispatchers.IO) {
            ticketRepository.deleteImages(images)
        }
    }
}
