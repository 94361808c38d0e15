/*
 * Fills the viewModelFactory field of an AuthActivity by pulling a ViewModelProvider.Factory from
 * the held provider each time injectMembers runs.
 */
package com.elvaria.biletam.ui.auth;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public AuthActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new AuthActivity_MembersInjector(viewModelFactoryProvider);
  }

  /**
   * Asks the provider on every injection, so whether several activities share one factory depends
   * on how that provider is scoped.
   */
  @Override
  public void injectMembers(AuthActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(AuthActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
