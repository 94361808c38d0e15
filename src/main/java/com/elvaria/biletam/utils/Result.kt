package com.elvaria.biletam.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Response

/**
 * Outcome of a call: Success carries the data, Error the message to show. Error is a
 * Result<Nothing>, so it stands wherever any Result<T> is expected.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val message: String, val exception: Exception? = null) : Result<Nothing>()
}

/**
 * Turns an unsuccessful response into an Error. The message is the server's own, read from an
 * error body like {"message": "..."}; without one it is the HTTP status line, e.g. "404 Not Found".
 */
fun Response<*>.getResponseErrorResult(): Result.Error {
    val serverMessage = try {
        errorBody()?.string()?.let { body ->
            Gson().fromJson(body, JsonObject::class.java)?.get("message")?.takeUnless { it.isJsonNull }?.asString
        }
    } catch (e: Exception) {
        null
    }
    return Result.Error(if (serverMessage.isNullOrBlank()) "${code()} ${message()}".trim() else serverMessage)
}
