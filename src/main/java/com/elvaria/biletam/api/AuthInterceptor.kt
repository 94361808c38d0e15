/*
 * Adds the stored user's bearer token to each request, using App.userRepository as the shared
 * session store. With a token, the request is sent once and a 401 answer drops the stored session.
 * Without one, it signs in first, saves the returned user and resends the original request with
 * the new token.
 */
package com.elvaria.biletam.api

import com.google.gson.Gson
import com.elvaria.biletam.App
import com.elvaria.biletam.data.User
import javax.inject.Inject
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor @Inject constructor(private val gson: Gson) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val user = App.userRepository.user

        // let runs even without a user, so token is null both when there is no user and when the
        // user has no token.
        user?.token.let { token ->
            if (token != null) {
                val newRequest = request.newBuilder().also { addHeaders(it, token) }.build()
                val response = chain.proceed(newRequest)

                // the stored session is no longer accepted by the server
                if (response.code == 401 && user != null)
                    App.userRepository.invalidate()

                return response
            } else {
                // no token yet: sign in first (with no stored user, as the guest, id 0), then
                // repeat the original request with the new token
                val newRequest = request.newBuilder().get()
                    .url("${Webservice.BASE_URL}users/signin")
                    .post(FormBody.Builder().add("user_id", (user?.id ?: 0).toString()).build())
                    .build()

                val signInResponse = chain.proceed(newRequest)
                return if (signInResponse.isSuccessful) {
                    // string() reads and closes the sign-in body, which lets the chain proceed
                    // again.
                    val loggedInUser = gson.fromJson(signInResponse.body!!.string(), User::class.java)
                    App.userRepository.save(loggedInUser)
                    val finalRequest = request.newBuilder().also { addHeaders(it, loggedInUser.token!!) }.build()
                    chain.proceed(finalRequest)
                } else {
                    signInResponse.close()
                    // After a failed sign-in, the original request goes out without an
                    // Authorization header.
                    chain.proceed(chain.request())
                }
            }
        }
    }

    private fun addHeaders(builder: Request.Builder, token: String) = builder.apply {
        header("Authorization",  "Bearer $token")
    }
}
