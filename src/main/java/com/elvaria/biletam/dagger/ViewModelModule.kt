/*
 * Registers every injectable ViewModel in a Dagger map keyed by its class and binds the app's
 * ViewModelFactory as the ViewModelProvider.Factory. Dagger gathers the IntoMap entries into a
 * single Map keyed by the Java class of each ViewModelKey, so the factory can look up a class
 * requested by a screen. A ViewModel without an entry here is absent from that map.
 */
package com.elvaria.biletam.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elvaria.biletam.ui.auth.AuthViewModel
import com.elvaria.biletam.ui.country.CountryViewModel
import com.elvaria.biletam.ui.home.HomeViewModel
import com.elvaria.biletam.ui.search.FilterViewModel
import com.elvaria.biletam.ui.search.SearchViewModel
import com.elvaria.biletam.ui.subscription.EditSubscriptionViewModel
import com.elvaria.biletam.ui.subscription.SubscriptionViewModel
import com.elvaria.biletam.ui.ticket.EditTicketViewModel
import com.elvaria.biletam.utils.ViewModelFactory
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    /**
     * Screens asking for ViewModelProvider.Factory get ViewModelFactory, which must itself have an
     * Inject constructor.
     */
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Each bound ViewModel needs an Inject constructor, and two entries with the same key fail at
     * compile time.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AuthViewModel::class)
    internal abstract fun authViewModel(viewModel: AuthViewModel): ViewModel


    @Binds
    @IntoMap
    @ViewModelKey(SearchViewModel::class)
    internal abstract fun searchViewModel(viewModel: SearchViewModel): ViewModel


    @Binds
    @IntoMap
    @ViewModelKey(HomeViewModel::class)
    internal abstract fun homeViewModel(viewModel: HomeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CountryViewModel::class)
    internal abstract fun countryViewModel(viewModel: CountryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EditTicketViewModel::class)
    internal abstract fun editTicketViewModel(viewModel: EditTicketViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FilterViewModel::class)
    internal abstract fun filterViewModel(viewModel: FilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SubscriptionViewModel::class)
    internal abstract fun subscriptionViewModel(viewModel: SubscriptionViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EditSubscriptionViewModel::class)
    internal abstract fun editSubscriptionViewModel(viewModel: EditSubscriptionViewModel): ViewModel
}
