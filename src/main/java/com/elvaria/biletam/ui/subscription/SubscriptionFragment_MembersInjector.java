/*
 * Sets SubscriptionFragment's viewModelFactory field, the only member this injector fills.
 * injectMembers asks the stored provider for one factory per call and passes it to the static
 * setter. The setter writes the field directly, so that field must not be private.
 */
package com.elvaria.biletam.ui.subscription;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionFragment_MembersInjector implements MembersInjector<SubscriptionFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SubscriptionFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SubscriptionFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SubscriptionFragment_MembersInjector(viewModelFactoryProvider);
  }

  /**
   * Each fragment instance passed in triggers its own fetch from the provider.
   */
  @Override
  public void injectMembers(SubscriptionFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(SubscriptionFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
