/*
 * Defines the app-wide Dagger graph, built once from a Context and combining the network, data,
 * ViewModel, subcomponent and builder modules. Bindings marked Singleton are created once per
 * component instance and shared by every injection target. The Context passed to the factory is
 * what DataModule uses for SharedPreferences and the Room database.
 */
package com.elvaria.biletam.dagger

import android.content.Context
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.ads.AdsManager
import com.elvaria.biletam.api.AuthInterceptor
import com.elvaria.biletam.data.UserRepository
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.city.CityActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.ui.home.HomeFragment
import com.elvaria.biletam.ui.search.FilterActivity
import com.elvaria.biletam.ui.search.SearchFragment
import com.elvaria.biletam.ui.subscription.EditSubscriptionActivity
import com.elvaria.biletam.ui.subscription.MessagingService
import com.elvaria.biletam.ui.subscription.SubscriptionFragment
import com.elvaria.biletam.ui.ticket.EditTicketActivity
import com.elvaria.biletam.ui.ticket.ViewTicketActivity
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

/**
 * Description of top-level Dagger2 component
 *
 * Module DataModule is a provider for data entities, like Dao collection or Shared Preferences
 *
 * Scope Singleton provides that every dependency will be created only once and and reused afterwards
 */
@Singleton
@Component(
    modules = [
        NetworkModule::class,
        DataModule::class,
        ViewModelModule::class,
        SubcomponentsModule::class,
        BuilderModule::class
    ]
)
/**
 * Provision methods return graph objects directly, and inject methods fill the fields of Android
 * classes that Dagger cannot construct itself.
 */
interface AppComponent {
    /**
     * Returns the factory for the subcomponent registered in SubcomponentsModule, so each call to
     * create gets a fresh ActivityScope graph.
     */
    fun authComponent(): AuthComponent.Factory

    fun authInterceptor(): AuthInterceptor

    fun adsManager(): AdsManager

    fun userRepository(): UserRepository

    /**
     * Members injection only fills fields and setters marked with Inject, and each target type
     * needs its own overload here.
     */
    fun inject(target: MainActivity)
    fun inject(target: EditTicketActivity)
    fun inject(target: ViewTicketActivity)
    fun inject(target: CityActivity)
    fun inject(target: SearchFragment)
    fun inject(target: HomeFragment)
    fun inject(target: CountryActivity)
    fun inject(target: CategoryActivity)
    fun inject(target: FilterActivity)
    fun inject(target: EditSubscriptionActivity)
    fun inject(target: SubscriptionFragment)
    fun inject(target: MessagingService)

    /**
     * The factory is the only way to build the graph, so a Context must always be supplied.
     */
    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
