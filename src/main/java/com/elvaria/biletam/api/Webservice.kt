/*
 * Declares the Retrofit endpoints of the ticket API and builds clients for them. Both factory
 * methods run every request through AuthInterceptor, so calls are signed in and carry a bearer
 * token. The first client parses JSON with the given Gson and sets 30-second timeouts. The second
 * wraps each response body so that reading it reports download progress.
 */
package com.elvaria.biletam.api

import com.google.gson.Gson
import com.elvaria.biletam.data.Subscription
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.User
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface Webservice {

    /**
     * Form-encoded; AuthInterceptor also calls this path directly with a single user_id field.
     */
    @POST("users/signin")
    @FormUrlEncoded
    fun signin(@FieldMap fieldMap: Map<String, String>): Call<User>

    @POST("users/{id}/logout")
    fun logout(@Path("id") userId: Int): Call<String>

    @GET("tickets")
    fun getTickets(@QueryMap query: Map<String, String>): Call<List<Ticket>>

    @GET("tickets/{id}")
    fun getTicket(@Path("id") ticketId: Int): Call<Ticket>

    @POST("tickets")
    fun addTicket(@Body ticket: Ticket): Call<Ticket>

    @DELETE("tickets/{id}")
    fun deleteTicket(@Path("id") ticketId: Int): Call<String>

    @PUT("tickets")
    fun updateTicket(@Body ticket: Ticket): Call<String>

    /**
     * Returns the raw body so the caller can stream it; with the progress client, reading it
     * drives the listener.
     */
    @GET("images")
    fun getImage(@QueryMap query: Map<String, String>): Call<ResponseBody>

    /**
     * Sent as multipart; the part may be built from an UploadRequestBody to report upload
     * progress.
     */
    @Multipart
    @POST("images")
    fun uploadImage(@Part file: MultipartBody.Part): Call<String>

    @DELETE("images")
    fun deleteImages(@QueryMap query: Map<String, String>): Call<String>

    @PUT("subscriptions")
    fun updateSubscription(@Body subscription: Subscription): Call<String>

    /**
     * Sends the token as a single form field and returns the created subscription.
     */
    @POST("subscriptions")
    @FormUrlEncoded
    fun addSubscription(@Field("token") token: String): Call<Subscription>

    companion object Factory {
        // A JVM system property overrides the base URL; Retrofit requires the base URL to end with
        // a slash.
        val BASE_URL  = System.getProperty("biletam.api.url") ?: "http://203.0.113.10/api/v4/"
        private const val API_BASE = "api/v4/"

        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            redactHeader("Authorization")
        }

        fun create(authInterceptor: AuthInterceptor, gson: Gson): Webservice {
            val client = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            return Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .build().create(Webservice::class.java)
        }

        // client whose response bodies report download progress to the listener
        fun create(authInterceptor: AuthInterceptor, listener: DownloadResponseBody.ProgressListener): Webservice {
            // This network interceptor runs after AuthInterceptor, so a sign-in response that
            // AuthInterceptor triggers is also wrapped and reports progress.
            val client = OkHttpClient.Builder().addInterceptor(authInterceptor)
                .addNetworkInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val originalResponse = chain.proceed(chain.request())
                        return originalResponse.body!!.let {
                            originalResponse.newBuilder()
                                .body(DownloadResponseBody(it, listener))
                                .build()
                        }
                    }
                }).build()

            // No converter factory is added, so this instance can only hand back a raw
            // ResponseBody, which fits getImage; return types that need parsing have no converter
            // here.
            return Retrofit.Builder()
                .client(client)
                .baseUrl(BASE_URL)
                .build().create(Webservice::class.java)
        }
    }

}
