/*
 * Builds the dependency graph once when the process starts. It then exposes the application
 * context, the graph and two objects taken from it as static companion properties, so any code can
 * reach them. Each lateinit property throws if read before onCreate has run.
 */
package com.elvaria.biletam

import android.app.Application
import android.content.Context
import com.elvaria.biletam.ads.AdsManager
import com.elvaria.biletam.dagger.AppComponent
import com.elvaria.biletam.dagger.DaggerAppComponent
import com.elvaria.biletam.data.UserRepository

class App : Application()
{
    override fun onCreate() {
        super.onCreate()
        context = applicationContext

        appComponent = DaggerAppComponent.factory().create(applicationContext)
        // The component must exist before these two lookups, so this order is fixed.
        userRepository = appComponent.userRepository()
        adsManager = appComponent.adsManager()
    }

    companion object
    {
        /**
         * A simple way to get context, without obsessing about lifecycle.
         */
        lateinit var context: Context
        lateinit var appComponent: AppComponent
        lateinit var userRepository: UserRepository
        lateinit var adsManager: AdsManager
    }
}
