/*
 * Provides CityViewModel_AssistedFactory instances and passes the CityRepository provider along
 * unresolved, so no repository is obtained until a view model is created.
 */
package com.elvaria.biletam.ui.city;

import com.elvaria.biletam.data.CityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CityViewModel_AssistedFactory_Factory implements Factory<CityViewModel_AssistedFactory> {
  private final Provider<CityRepository> repositoryProvider;

  public CityViewModel_AssistedFactory_Factory(Provider<CityRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CityViewModel_AssistedFactory get() {
    return newInstance(repositoryProvider);
  }

  public static CityViewModel_AssistedFactory_Factory create(
      Provider<CityRepository> repositoryProvider) {
    return new CityViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  /**
   * Static entry for callers that already hold a provider; get delegates here, so both paths build
   * the assisted factory the same way.
   */
  public static CityViewModel_AssistedFactory newInstance(
      Provider<CityRepository> repositoryProvider) {
    return new CityViewModel_AssistedFactory(repositoryProvider);
  }
}
