/*
 * Wires the remote API client from the auth interceptor and the shared Gson.
 */
package com.elvaria.biletam.dagger

import com.google.gson.Gson
import com.elvaria.biletam.api.AuthInterceptor
import com.elvaria.biletam.api.Webservice
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class NetworkModule {

    /**
     * The Gson received here is the one configured in DataModule, so it brings that date pattern.
     */
    @Provides
    @Singleton
    fun provideWebservice(authInterceptor: AuthInterceptor, gson: Gson)
            : Webservice = Webservice.create(authInterceptor, gson)

}
