/*
 * Sets the viewModelFactory field of a CountryActivity from a held provider of
 * ViewModelProvider.Factory; create builds the injector, and injectMembers performs one lookup and
 * one assignment.
 */
package com.elvaria.biletam.ui.country;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CountryActivity_MembersInjector implements MembersInjector<CountryActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public CountryActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CountryActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new CountryActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CountryActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Writes the field directly and needs no provider; the field must be at least package-visible
   * for this to compile.
   */
  public static void injectViewModelFactory(CountryActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
