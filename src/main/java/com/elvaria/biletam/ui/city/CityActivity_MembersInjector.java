/*
 * Assigns the abstractFactory field of a CityActivity using an InjectingSavedStateViewModelFactory
 * from the held provider; create wraps a provider, and injectMembers looks the value up and stores
 * it.
 */
package com.elvaria.biletam.ui.city;

import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CityActivity_MembersInjector implements MembersInjector<CityActivity> {
  private final Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider;

  public CityActivity_MembersInjector(
      Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider) {
    this.abstractFactoryProvider = abstractFactoryProvider;
  }

  public static MembersInjector<CityActivity> create(
      Provider<InjectingSavedStateViewModelFactory> abstractFactoryProvider) {
    return new CityActivity_MembersInjector(abstractFactoryProvider);
  }

  /**
   * Fetches from the provider on each call, so injecting twice may store a different factory
   * object, depending on the provider's scoping.
   */
  @Override
  public void injectMembers(CityActivity instance) {
    injectAbstractFactory(instance, abstractFactoryProvider.get());
  }

  public static void injectAbstractFactory(CityActivity instance,
      InjectingSavedStateViewModelFactory abstractFactory) {
    instance.abstractFactory = abstractFactory;
  }
}
